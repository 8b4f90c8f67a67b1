/*
 * Turns noise suppression on or off by changing the local participant's audio capture defaults,
 * and restarts a live microphone so its track is rebuilt with them; errors are logged and
 * cancellation is rethrown.
 */
package org.prisanex.call

import io.livekit.android.room.track.LocalAudioTrackOptions
import kotlin.coroutines.cancellation.CancellationException
import org.prisanex.call.logging.Log

internal suspend fun toggleNoiseCancellation(newEnabled: Boolean) {
    try {
        val room = ActiveCallRoom.currentRoom ?: return
        val participant = room.localParticipant ?: return

        participant.setAudioTrackCaptureDefaults(
            LocalAudioTrackOptions(newEnabled),
        )

        if (participant.isMicrophoneEnabled) {
            // Re-enabling the microphone recreates the audio track with the new capture defaults.
            participant.setMicrophoneEnabled(false)
            participant.setMicrophoneEnabled(true)
            Log.i(ActiveCallRoom.TAG, "[CALL] Audio track recreated: WebRTC-NS=$newEnabled")
        } else {
            // With the microphone off, only the defaults change, and they are used when it is next
            // enabled.
            Log.i(ActiveCallRoom.TAG, "[CALL] Audio track recreated: WebRTC-NS=$newEnabled")
        }
    } catch (e: Throwable) {
        // Rethrown so coroutine cancellation is not swallowed by the catch-all.
        if (e is CancellationException) throw e
        Log.e(ActiveCallRoom.TAG, "[CALL] Error recreating audio track: ${e.message}")
    }
}
