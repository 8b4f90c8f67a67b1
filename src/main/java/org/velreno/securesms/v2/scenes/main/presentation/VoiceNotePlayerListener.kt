package org.velreno.securesms.v2.scenes.main.presentation

import org.velreno.securesms.components.voice.VoiceNoteMediaController
import org.velreno.securesms.components.voice.VoiceNotePlayerView

/**
 * Hands the main screen's voice note player buttons on to the media controller.
 */
class VoiceNotePlayerListener(
    private val mediaController: VoiceNoteMediaController,
    private val activity: MainActivity
) : VoiceNotePlayerView.Listener {

    override fun onPlay() {
        mediaController.resume()
    }

    override fun onPause() {
        mediaController.pause()
    }

    override fun onClose() {
        mediaController.stop()
    }
}
