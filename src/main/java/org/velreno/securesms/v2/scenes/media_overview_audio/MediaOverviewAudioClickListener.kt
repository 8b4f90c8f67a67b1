package org.velreno.securesms.v2.scenes.media_overview_audio

import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel

/**
 * A tap or a long press on an audio row of the media overview (the screen selects it).
 */
interface MediaOverviewAudioClickListener {
    fun onItemClick(item: MediaOverviewModel)
    fun onItemLongClick(item: MediaOverviewModel)
}
