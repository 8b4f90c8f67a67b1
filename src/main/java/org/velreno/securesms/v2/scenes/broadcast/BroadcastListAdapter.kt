/*
 * Shows the stored broadcast lists, with rows matched by broadcastId and contents compared by
 * data-class equality. Each bind wires the row's two taps to the model at that position. Row taps
 * go through a single Throttler shared by every row, while delete taps go straight to the
 * listener. callBroadcastRecycler creates the adapter only once a listener is present, then
 * submits a fresh copy of each list.
 */
package org.velreno.securesms.v2.scenes.broadcast

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.velreno.securesms.databinding.V2RowBroadcastListItemViewBinding
import org.velreno.securesms.util.Throttler

/**
 * The stored broadcast lists: a row opens the list's details, its delete icon removes the list.
 */
class BroadcastListAdapter(private val broadcastClickListener: BroadcastClickListener) :
    ListAdapter<BroadcastListModel, BroadcastListAdapter.BroadcastListViewHolder>(BroadcastListDiffUtil) {

    /**
     * One instance for the whole adapter, so every row's tap goes through the same Throttler.
     */
    private val itemClickThrottler = Throttler(1000)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BroadcastListViewHolder =
        BroadcastListViewHolder(V2RowBroadcastListItemViewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: BroadcastListViewHolder, position: Int) {
        // The lambdas capture the model, not the position, so a row that moves without being
        // rebound still reports its own list.
        val model = currentList[position]
        holder.item.setBroadcastListModel(model)
        holder.item.root.setOnClickListener {
            itemClickThrottler.publish { broadcastClickListener.onBroadcastItemClick(model) }
        }
        holder.item.rowBroadcastListItemDeleteImageview.setOnClickListener {
            broadcastClickListener.onBroadcastDeleteClick(model)
        }
    }

    inner class BroadcastListViewHolder(val item: V2RowBroadcastListItemViewBinding) : RecyclerView.ViewHolder(item.root)

    companion object {
        /**
         * Matched by id, so a list whose title or members change stays the same row and is rebound
         * with the new model.
         */
        val BroadcastListDiffUtil = object : DiffUtil.ItemCallback<BroadcastListModel>() {
            override fun areItemsTheSame(oldItem: BroadcastListModel, newItem: BroadcastListModel): Boolean =
                oldItem.areItemsTheSame(newItem)

            override fun areContentsTheSame(oldItem: BroadcastListModel, newItem: BroadcastListModel): Boolean =
                oldItem.areContentsTheSame(newItem)
        }
    }
}

/**
 * Binding adapter of the broadcast list: makes the adapter on first use with the screen's click
 * listener, then submits each list.
 */
fun callBroadcastRecycler(recyclerView: RecyclerView, items: List<BroadcastListModel>?, listener: BroadcastClickListener?) {
    // Without a listener no adapter is made, and the cast below then turns the submit into a
    // no-op; items sent before the listener arrive are not shown.
    if (recyclerView.adapter == null && listener != null) {
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = BroadcastListAdapter(listener)
    }
    (recyclerView.adapter as? BroadcastListAdapter)?.submitList(items?.toList())
}
