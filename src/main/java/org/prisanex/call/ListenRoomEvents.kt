package org.prisanex.call

import io.livekit.android.util.flow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.prisanex.call.ActiveCallRoom.TAG
import org.prisanex.call.ActiveCallRoom.currentRoom
import org.prisanex.call.logging.Log

/**
 * Each listener gets its own coroutine, so one suspended collector never blocks the others; all
 * are cancelled with the receiver scope.
 */
fun CoroutineScope.listenRoomEvents() {
    launch {
        collectRoomEvents()
    }

    launch {
        collectDisconnects()
    }

    launch {
        collectRemoteParticipants()
    }

    launch {
        collectActiveSpeakers()
    }

    launch {
        collectParticipantStates()
    }

    launch {
        collectRoomConnected()
    }

    launch {
        tickCallDuration()
    }

    launch {
        followAudioDevice()
    }

    // Update callScreenState when mic/camera state changes
    launch {
        // With no room or participant at launch, the `!!` throws here; only this collector stops,
        // after logging.
        try {
            // Emits once all three flows have a value, then on any change.
            combine(
                (currentRoom?.localParticipant!!)::isMicrophoneEnabled.flow,
                (currentRoom?.localParticipant!!)::isCameraEnabled.flow,
                (currentRoom?.localParticipant!!)::isScreenShareEnabled.flow
            ) { mic, camera, screen -> Triple(mic, camera, screen) }
                .collect(CallStateCollector)
        } catch (e: Exception) {
            Log.e(TAG, "[CALL] Update callScreenState when mic/camera state changes error: $e")
        }
    }

    launch {
        ringWhenIncomingCallJoins()
    }

    launch {
        markConference()
    }
}
