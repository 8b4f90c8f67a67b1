/*
 * Shows the react-with-any-emoji pages in a ViewPager2, one page per ReactWithAnyEmojiPageModel.
 * Pages that carry thisMessage get a two-grid layout, the others a one-grid layout, and every grid
 * is filled through EmojiPageView.show with the adapter's shared span count and listener. Data
 * binding enters through reactWithAnyEmojiViewPager. It reuses or installs the adapter, copies the
 * items, span count and listener into its fields, redraws every page and then jumps to the start
 * page. The fields are read at bind time, so they must be set before notifyDataSetChanged.
 */
package org.velreno.securesms.v2.reactions.sent_reactions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.msb.vatan.R
import org.velreno.securesms.components.emoji.EmojiPageView

/**
 * The react-with-any-emoji sheet's pages: the first in two blocks (quick reactions and the emoji
 * on this message), the others one grid each.
 */
class ReactWithAnyEmojiAdapter : RecyclerView.Adapter<ReactWithAnyEmojiAdapter.PageViewHolder>() {

    /**
     * Replaced whole by the binding adapter, with no diffing, so whoever sets it must also notify.
     */
    var items: List<ReactWithAnyEmojiPageModel> = emptyList()
    /**
     * Columns for every grid on every page; a new value shows only on the next bind.
     */
    var spanCount: Int = 8
    var listener: EmojiPageView.EmojiSelectionListener? = null

    class PageViewHolder(page: View) : RecyclerView.ViewHolder(page)

    /**
     * Because the view type comes from isDualBlock, a holder is only reused for a page of the same
     * kind, so the ids looked up in onBindViewHolder always exist in its layout.
     */
    override fun getItemViewType(position: Int): Int = if (items[position].isDualBlock) DUAL else SINGLE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val layout = if (viewType == DUAL) R.layout.v2_row_react_with_any_emoji_dual_block_item else R.layout.v2_row_react_with_any_emoji_single_block_item
        val page = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        // ViewPager2 requires each page to fill it in both directions and throws otherwise,
        // whatever the inflated layout says.
        page.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return PageViewHolder(page)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val item = items[position]
        val page = holder.itemView
        if (item.isDualBlock) {
            // The top grid takes emojiPage and the second takes thisMessage; the !! holds because
            // isDualBlock is true only when thisMessage is non-null.
            EmojiPageView.show(page.findViewById(R.id.row_react_with_any_emoji_dual_block_last_used_items_recycler_view), item.emojiPage.emoji, spanCount, listener)
            EmojiPageView.show(page.findViewById(R.id.row_react_with_any_emoji_dual_block_this_message_items_recycler_view), item.thisMessage!!.emoji, spanCount, listener)
        } else {
            EmojiPageView.show(page.findViewById(R.id.row_react_with_any_emoji_single_block_items_recycler_view), item.emojiPage.emoji, spanCount, listener)
        }
    }

    override fun getItemCount(): Int = items.size

    companion object {
        private const val SINGLE = 0
        private const val DUAL = 1
    }
}

/**
 * With requireAll = false, binding may call this with any subset of the attributes; absent ones
 * arrive as null or 0.
 */
@BindingAdapter(value = ["reactWithAnyEmojiItems", "reactWithAnyEmojiStartPage", "reactWithAnyEmojiListener", "reactWithAnyEmojiSpanCount"], requireAll = false)
fun reactWithAnyEmojiViewPager(
    viewPager: ViewPager2,
    items: List<ReactWithAnyEmojiPageModel>?,
    startPage: Int,
    listener: EmojiPageView.EmojiSelectionListener?,
    spanCount: Int
) {
    // Reuses the adapter already on the pager, so its pages survive rebinding; otherwise a new one
    // is created and attached.
    val adapter = viewPager.adapter as? ReactWithAnyEmojiAdapter ?: ReactWithAnyEmojiAdapter().also { viewPager.adapter = it }
    adapter.items = items.orEmpty()
    adapter.spanCount = spanCount
    adapter.listener = listener
    adapter.notifyDataSetChanged()
    // Clamps the start page, e.g. 5 pages and startPage 9 gives 4, and -1 gives 0. It is skipped
    // when there are no items because coerceIn(0, -1) throws. Passing false jumps without the
    // smooth scroll.
    if (adapter.items.isNotEmpty()) viewPager.setCurrentItem(startPage.coerceIn(0, adapter.items.size - 1), false)
}
