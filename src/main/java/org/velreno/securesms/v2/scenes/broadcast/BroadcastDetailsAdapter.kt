/*
 * Lists the members of one broadcast list on its details screen. The DiffUtil callback delegates
 * to BroadcastDetailModel: rows are the same when type and recipient match, and their contents are
 * the same when the data class is equal. callBroadcastDetailRecycler is the binding entry point.
 * It installs a LinearLayoutManager and this adapter only once, then submits a fresh copy of each
 * list it receives.
 */
package org.velreno.securesms.v2.scenes.broadcast

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.velreno.securesms.databinding.V2RowBroadcastDetailMemberItemViewBinding

/**
 * The members of one broadcast list on its details screen.
 */
class BroadcastDetailsAdapter :
    ListAdapter<BroadcastDetailModel, BroadcastDetailsAdapter.BroadcastMemberViewHolder>(BroadcastDetailDiffUtil) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BroadcastMemberViewHolder =
        BroadcastMemberViewHolder(V2RowBroadcastDetailMemberItemViewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: BroadcastMemberViewHolder, position: Int) {
        // The row layout draws itself from the bound model.
        holder.item.setBroadcastDetailModel(currentList[position])
    }

    inner class BroadcastMemberViewHolder(val item: V2RowBroadcastDetailMemberItemViewBinding) : RecyclerView.ViewHolder(item.root)

    companion object {
        /**
         * Because rows are matched by type and recipient, a change to the title alone counts as
         * the same row with new content and is rebound in place.
         */
        val BroadcastDetailDiffUtil = object : DiffUtil.ItemCallback<BroadcastDetailModel>() {
            override fun areItemsTheSame(oldItem: BroadcastDetailModel, newItem: BroadcastDetailModel): Boolean =
                oldItem.areItemsTheSame(newItem)

            override fun areContentsTheSame(oldItem: BroadcastDetailModel, newItem: BroadcastDetailModel): Boolean =
                oldItem.areContentsTheSame(newItem)
        }
    }
}

/**
 * Binding adapter of the broadcast details member list: makes the adapter on first use, then
 * submits each list.
 */
fun callBroadcastDetailRecycler(recyclerView: RecyclerView, items: List<BroadcastDetailModel>?) {
    // The adapter is built only when there is none; a layout manager set already is kept.
    if (recyclerView.adapter == null) {
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = BroadcastDetailsAdapter()
    }
    (recyclerView.adapter as BroadcastDetailsAdapter).submitList(items?.toList())
}
