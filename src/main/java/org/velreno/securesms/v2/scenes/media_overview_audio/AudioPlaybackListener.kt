package org.velreno.securesms.v2.scenes.media_overview_audio

import org.velreno.securesms.components.AudioView
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel

/**
 * The play/pause button of an audio row was pressed: [play] is true to start the item's audio.
 */
interface AudioPlaybackListener {
    fun onPlaybackToggled(audioView: AudioView, item: MediaOverviewModel, play: Boolean)
}
