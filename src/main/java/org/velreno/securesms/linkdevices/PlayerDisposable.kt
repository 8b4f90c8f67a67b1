/*
 * Cleanup for a Compose disposable effect. When the effect leaves, the player stops notifying the
 * size listener and frees its resources.
 */
package org.velreno.securesms.linkdevices

import androidx.compose.runtime.DisposableEffectResult
import com.google.android.exoplayer2.ExoPlayer

/**
 * Removes the listener from, and releases, the device video player when disposed.
 * @param player The device video player.
 * @param listener The listener watching for changes to the video size.
 */
class PlayerDisposable(private val player: ExoPlayer, private val listener: VideoSizeListener) : DisposableEffectResult {
    /** Removes the listener from, and releases, the device video player. */
    override fun dispose() {
        player.removeListener(listener)
        // A released player can't be reused, so this must be the last call on it.
        player.release()
    }
}
