package org.velreno.securesms.v2.reactions.received_reactions

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.velreno.securesms.databinding.V2RowReceivedReactionDetailItemBinding
import org.velreno.securesms.databinding.V2RowReceivedReactionsViewPagerItemBinding

/**
 * Binds the received reactions sheet's pager: one page per tab (all reactions, then each emoji),
 * each page listing who reacted.
 */
fun receivedReactionViewPager(viewPager: ViewPager2, items: List<ReceivedReactionModel>?) {
    // An adapter already on the pager is reused; one is created and installed only on the first
    // bind, or when the pager holds an adapter of another type.
    val adapter = viewPager.adapter as? ReceivedReactionViewPagerAdapter
        ?: ReceivedReactionViewPagerAdapter().also { viewPager.adapter = it }
    // Null items show an empty pager.
    adapter.setItems(items ?: emptyList())
}

/** Binds one page's list: who reacted with its emoji. */
fun receivedReactionDetailRecycler(recyclerView: RecyclerView, details: List<ReceivedReactionDetailModel>?) {
    // A RecyclerView shows no rows without a layout manager, so a vertical one is set here unless
    // the view already has one.
    if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    // Same reuse as the pager: the adapter is installed once and then only given new lists.
    val adapter = recyclerView.adapter as? ReceivedReactionDetailAdapter
        ?: ReceivedReactionDetailAdapter().also { recyclerView.adapter = it }
    adapter.setItems(details ?: emptyList())
}

/**
 * One page per tab; each page's row layout is bound to that tab's model.
 */
class ReceivedReactionViewPagerAdapter : RecyclerView.Adapter<ReceivedReactionViewPagerAdapter.ViewHolder>() {
    private var items: List<ReceivedReactionModel> = emptyList()

    fun setItems(items: List<ReceivedReactionModel>) {
        // The list is replaced outright, and notifyDataSetChanged makes the pager rebind every
        // page.
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(V2RowReceivedReactionsViewPagerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // executePendingBindings applies the model at once rather than at the next frame, so a
        // recycled page never shows the previous tab's data.
        holder.item.setReceivedReactionModel(items[position])
        holder.item.executePendingBindings()
    }

    class ViewHolder(val item: V2RowReceivedReactionsViewPagerItemBinding) : RecyclerView.ViewHolder(item.root)
}

/**
 * Rows of one page: one row for each reaction in that tab.
 */
class ReceivedReactionDetailAdapter : RecyclerView.Adapter<ReceivedReactionDetailAdapter.ViewHolder>() {
    private var items: List<ReceivedReactionDetailModel> = emptyList()

    fun setItems(items: List<ReceivedReactionDetailModel>) {
        this.items = items
        // The list is replaced outright and every row is rebound; no diffing is done.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(V2RowReceivedReactionDetailItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Bound at once for the same reason as the pages, so recycled rows don't briefly show
        // another reaction.
        holder.item.setReceivedReactionDetailModel(items[position])
        holder.item.executePendingBindings()
    }

    class ViewHolder(val item: V2RowReceivedReactionDetailItemBinding) : RecyclerView.ViewHolder(item.root)
}
