package org.velreno.securesms.v2.reactions.received_reactions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.msb.vatan.R
import org.velreno.securesms.databinding.V2RowReceivedReactionDetailItemBinding

/**
 * The received-reactions sheet's pages: one list of who reacted per tab.
 */
class ReceivedReactionViewPagerAdapter : RecyclerView.Adapter<ReceivedReactionViewPagerAdapter.PageViewHolder>() {

    var items: List<ReceivedReactionModel> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class PageViewHolder(page: View, val recyclerView: RecyclerView) : RecyclerView.ViewHolder(page)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val page = LayoutInflater.from(parent.context).inflate(R.layout.v2_row_received_reactions_view_pager_item, parent, false)
        page.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val recyclerView = page.findViewById<RecyclerView>(R.id.row_received_reactions_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(parent.context)
        return PageViewHolder(page, recyclerView)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        holder.recyclerView.adapter = DetailAdapter(items[position].reactionDetailList)
    }

    override fun getItemCount(): Int = items.size

    class DetailAdapter(val details: List<ReceivedReactionDetailModel>) : RecyclerView.Adapter<DetailAdapter.DetailViewHolder>() {

        class DetailViewHolder(val binding: V2RowReceivedReactionDetailItemBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            DetailViewHolder(V2RowReceivedReactionDetailItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
            holder.binding.setReceivedReactionDetailModel(details[position])
            holder.binding.executePendingBindings()
        }

        override fun getItemCount(): Int = details.size
    }
}

@BindingAdapter("receivedReactionViewPager")
fun receivedReactionViewPager(viewPager: ViewPager2, items: List<ReceivedReactionModel>?) {
    val adapter = viewPager.adapter as? ReceivedReactionViewPagerAdapter ?: ReceivedReactionViewPagerAdapter().also { viewPager.adapter = it }
    adapter.items = items.orEmpty()
}

/** One page's list of who reacted (the page binding hands its tab's reactions here). */
fun receivedReactionDetailRecycler(recyclerView: RecyclerView, details: List<ReceivedReactionDetailModel>?) {
    if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    recyclerView.adapter = ReceivedReactionViewPagerAdapter.DetailAdapter(details.orEmpty())
}
