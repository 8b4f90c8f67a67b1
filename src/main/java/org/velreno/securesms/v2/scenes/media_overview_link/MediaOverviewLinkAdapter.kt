/*
 * Connects the links tab's RecyclerView to its own ListAdapter. Unlike the other tabs, this list
 * has a single row type and no day headers. The function reuses the attached adapter, updates its
 * click listener and submits a copy of the items. The adapter's diff asks the link model itself
 * whether two rows are the same item and whether their contents match.
 */
package org.velreno.securesms.v2.scenes.media_overview_link

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.velreno.securesms.databinding.V2RowMediaOverviewLinkItemBinding

/**
 * Binds the links tab of the media overview: the links the thread's messages carried; rows
 * report taps to [clickListener].
 */
fun mediaOverviewLinkRecycler(
    recyclerView: RecyclerView,
    items: List<MediaOverviewLinkModel>?,
    clickListener: MediaOverviewLinkClickListener?
) {
    if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    val adapter = recyclerView.adapter as? MediaOverviewLinkAdapter ?: MediaOverviewLinkAdapter().also { recyclerView.adapter = it }
    adapter.clickListener = clickListener
    // toList gives ListAdapter a new list instance. submitList ignores the list it already holds,
    // so in-place changes would otherwise not show. A null list clears the rows.
    adapter.submitList(items?.toList())
}

class MediaOverviewLinkAdapter : ListAdapter<MediaOverviewLinkModel, MediaOverviewLinkAdapter.ViewHolder>(DIFF) {
    var clickListener: MediaOverviewLinkClickListener? = null

    /**
     * There is only one view type, so every holder uses the link row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(V2RowMediaOverviewLinkItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = getItem(position)
        holder.item.setMediaOverviewLinkModel(model)
        holder.item.executePendingBindings()
        // The lambdas capture this row's model and read clickListener at click time.
        holder.item.root.setOnClickListener { clickListener?.onItemClick(model) }
        // Returning true consumes the long press, so no tap follows it.
        holder.item.root.setOnLongClickListener { clickListener?.onItemLongClick(model); true }
    }

    class ViewHolder(val item: V2RowMediaOverviewLinkItemBinding) : RecyclerView.ViewHolder(item.root)

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<MediaOverviewLinkModel>() {
            // Identity and content checks are left to MediaOverviewLinkModel's own methods.
            override fun areItemsTheSame(oldItem: MediaOverviewLinkModel, newItem: MediaOverviewLinkModel): Boolean = oldItem.areItemsTheSame(newItem)
            override fun areContentsTheSame(oldItem: MediaOverviewLinkModel, newItem: MediaOverviewLinkModel): Boolean = oldItem.areContentsTheSame(newItem)
        }
    }
}
