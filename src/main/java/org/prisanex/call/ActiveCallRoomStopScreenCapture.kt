/*
 * Stops the held screencast track and unpublishes it from the current room, or logs an error when
 * there is no track.
 */
package org.prisanex.call

import kotlinx.coroutines.CoroutineScope
import org.prisanex.call.logging.Log

internal suspend fun stopScreenCapture(scope: CoroutineScope) {
    ActiveCallRoom.localScreencastTrack?.let { track ->
        track.stop()
        // Unpublishing is skipped silently when there is no room or local participant.
        ActiveCallRoom.currentRoom?.localParticipant?.unpublishTrack(track)
        Log.i(ActiveCallRoom.TAG, "[CALL] Call screen share stopped.")
    }
        ?: run {
            Log.e(ActiveCallRoom.TAG, "[CALL] localScreencastTrack is null.")
        }
}
