package org.velreno.securesms.v2.scenes.media_overview_document

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.velreno.securesms.databinding.V2RowMediaOverviewDocumentItemBinding
import org.velreno.securesms.databinding.V2RowMediaOverviewHeaderItemBinding
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel
import org.velreno.securesms.v2.scenes.media_overview.withDateHeaders

/**
 * Binds the documents tab of the media overview: the thread's documents under their day headers
 * (none when ordered by size); rows report taps to [clickListener].
 */
fun mediaOverviewDocumentRecycler(
    recyclerView: RecyclerView,
    items: List<MediaOverviewModel>?,
    clickListener: MediaOverviewDocumentClickListener?,
    isSizeBased: Boolean
) {
    if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    val adapter = recyclerView.adapter as? MediaOverviewDocumentAdapter ?: MediaOverviewDocumentAdapter().also { recyclerView.adapter = it }
    adapter.clickListener = clickListener
    adapter.submitList(withDateHeaders(items, isSizeBased))
}

class MediaOverviewDocumentAdapter : ListAdapter<Any, RecyclerView.ViewHolder>(DIFF) {
    var clickListener: MediaOverviewDocumentClickListener? = null

    override fun getItemViewType(position: Int): Int = if (getItem(position) is String) HEADER else ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == HEADER) HeaderViewHolder(V2RowMediaOverviewHeaderItemBinding.inflate(inflater, parent, false))
        else DocumentViewHolder(V2RowMediaOverviewDocumentItemBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = getItem(position)
        if (holder is HeaderViewHolder) {
            holder.item.setHeader(row as String)
            holder.item.executePendingBindings()
            return
        }
        val model = row as MediaOverviewModel
        val item = (holder as DocumentViewHolder).item
        item.setMediaOverviewModel(model)
        item.executePendingBindings()
        item.root.setOnClickListener { clickListener?.onItemClick(model) }
        item.root.setOnLongClickListener { clickListener?.onItemLongClick(model); true }
    }

    class HeaderViewHolder(val item: V2RowMediaOverviewHeaderItemBinding) : RecyclerView.ViewHolder(item.root)
    class DocumentViewHolder(val item: V2RowMediaOverviewDocumentItemBinding) : RecyclerView.ViewHolder(item.root)

    companion object {
        private const val HEADER = 0
        private const val ITEM = 1

        private val DIFF = object : DiffUtil.ItemCallback<Any>() {
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean =
                if (oldItem is MediaOverviewModel && newItem is MediaOverviewModel) oldItem.areItemsTheSame(newItem) else oldItem == newItem

            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean =
                if (oldItem is MediaOverviewModel && newItem is MediaOverviewModel) oldItem.areContentsTheSame(newItem) else oldItem == newItem
        }
    }
}
