/*
 * Connects the documents tab's RecyclerView to a MediaOverviewDocumentAdapter. The function reuses
 * the attached adapter, updates its click listener and submits the items with day headers added.
 * Each row is filled from its model and sends taps and long presses to the listener.
 */
package org.velreno.securesms.v2.scenes.media_overview_document

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.velreno.securesms.databinding.V2RowMediaOverviewDocumentItemBinding
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewSectionAdapter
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
    // An adapter already attached is reused so submitList can diff against its rows; an adapter of
    // any other class is replaced.
    val adapter = recyclerView.adapter as? MediaOverviewDocumentAdapter ?: MediaOverviewDocumentAdapter().also { recyclerView.adapter = it }
    // The row lambdas read clickListener when a click happens, so the new listener also applies to
    // rows already bound.
    adapter.clickListener = clickListener
    adapter.submitList(withDateHeaders(items, isSizeBased))
}

class MediaOverviewDocumentAdapter : MediaOverviewSectionAdapter<V2RowMediaOverviewDocumentItemBinding>(V2RowMediaOverviewDocumentItemBinding::inflate) {
    var clickListener: MediaOverviewDocumentClickListener? = null

    override fun bindItem(item: V2RowMediaOverviewDocumentItemBinding, model: MediaOverviewModel) {
        item.setMediaOverviewModel(model)
        item.executePendingBindings()
        item.root.setOnClickListener { clickListener?.onItemClick(model) }
        // Returning true consumes the long press, so no tap follows it.
        item.root.setOnLongClickListener { clickListener?.onItemLongClick(model); true }
    }
}
