/*
 * Keeps a Compose float state in step with the player's display aspect ratio. Each video size
 * callback writes the state directly, so composables that read it recompose with the new ratio.
 */
package org.velreno.securesms.linkdevices

import androidx.compose.runtime.MutableFloatState
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoSize

/**
 * Updates the aspect ratio of the device video based on the video size reported by the player.
 * @param aspectRatioDelegate The state holder for the aspect ratio of the device video.
 */
class VideoSizeListener(private val aspectRatioDelegate: MutableFloatState) : Player.Listener {
    /**
     * Updates the aspect ratio of the device video based on the video size reported by the player.
     * Sizes without a positive width and height are ignored.
     * @param videoSize The video size reported by the player.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // Guards the division below; a size reported with zero width or height keeps the previous
        // ratio.
        if (videoSize.width > 0 && videoSize.height > 0) {
            // Scales width by the pixel aspect ratio before dividing, so non-square pixels give
            // the displayed shape: 1440×1080 with ratio 4/3 gives 1920/1080, about 1.78.
            aspectRatioDelegate.floatValue = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height
        }
    }
}
