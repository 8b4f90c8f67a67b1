/*
 * Connects the audio tab's RecyclerView to a MediaOverviewAudioAdapter. The function reuses the
 * adapter already attached, passes it the current listeners and submits the items with day headers
 * added. Each row is filled from its model, and three callbacks go out from it: tap and long press
 * to the click listener, and the audio view's play/pause to the playback listener.
 */
package org.velreno.securesms.v2.scenes.media_overview_audio

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.velreno.securesms.databinding.V2RowMediaOverviewAudioItemBinding
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewSectionAdapter
import org.velreno.securesms.v2.scenes.media_overview.withDateHeaders

/**
 * Binds the audio tab of the media overview: the thread's audio attachments under their day
 * headers (none when ordered by size); rows report taps to [clickListener] and their play button
 * to [playbackListener].
 */
fun mediaOverviewAudioRecycler(
    recyclerView: RecyclerView,
    items: List<MediaOverviewModel>?,
    clickListener: MediaOverviewAudioClickListener?,
    playbackListener: AudioPlaybackListener?,
    isSizeBased: Boolean
) {
    // The layout manager is set only the first time; later calls keep the existing one.
    if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    // Reusing the adapter lets submitList diff against the rows it already shows. An adapter of
    // any other class is replaced.
    val adapter = recyclerView.adapter as? MediaOverviewAudioAdapter ?: MediaOverviewAudioAdapter().also { recyclerView.adapter = it }
    // The row lambdas read these fields at click time, so new listeners take effect even for rows
    // that are already bound.
    adapter.clickListener = clickListener
    adapter.playbackListener = playbackListener
    adapter.submitList(withDateHeaders(items, isSizeBased))
}

class MediaOverviewAudioAdapter : MediaOverviewSectionAdapter<V2RowMediaOverviewAudioItemBinding>(V2RowMediaOverviewAudioItemBinding::inflate) {
    var clickListener: MediaOverviewAudioClickListener? = null
    var playbackListener: AudioPlaybackListener? = null

    override fun bindItem(item: V2RowMediaOverviewAudioItemBinding, model: MediaOverviewModel) {
        item.setMediaOverviewModel(model)
        item.executePendingBindings()
        item.root.setOnClickListener { clickListener?.onItemClick(model) }
        // Returning true consumes the long press, so no tap is reported after it.
        item.root.setOnLongClickListener { clickListener?.onItemLongClick(model); true }
        // The callback captures this row's model; binding a recycled row to another model replaces
        // it.
        item.rowMediaOverviewAudioItemAudioView.setOnPlayPauseListener { view, play ->
            playbackListener?.onPlaybackToggled(view, model, play)
        }
    }
}
