/*
 * Starts five sibling coroutines in the receiver scope. They watch the current room and copy its
 * state into PTTCurrentRoom's shared fields. Each launch returns at once, so the function ends
 * right away, while the collectors keep running until the scope is cancelled. The last three
 * collectors read PTTCurrentRoom.currentRoom only when they start, so they do not follow a room
 * that is swapped in later.
 */
package org.velreno.securesms.ptt.presentation.call

import io.livekit.android.events.RoomEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.msb.vatan.R
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.service.GenericForegroundService

internal suspend fun CoroutineScope.observeRoomScope() {
    launch {
        monitorRoomState()
    }

    launch {
        monitorRoomChanges()
    }

    launch {
        // If currentRoom is null here, the safe calls skip collection and this coroutine ends. On
        // a disconnect event, disconnect() is called only when pttError already holds a value.
        PTTCurrentRoom.currentRoom?.disconnectEvents?.collect {
            if (PTTCurrentRoom.pttError.value != null) {
                PTTCurrentRoom.currentRoom?.disconnect()
            }
        }
    }

    launch {
        PTTCurrentRoom.currentRoom?.connectedEvents?.collect {
            // Null emissions are skipped. The list holds the local identity followed by the remote
            // identities, nulls included; for example, local A with remotes B and C posts [A, B,
            // C].
            if (it != null) {
                PTTCurrentRoom.activeParticipants.postValue(
                    listOf(PTTCurrentRoom.currentRoom!!.localParticipant.identity?.value) + (PTTCurrentRoom.currentRoom!!.remoteParticipants.values.map { p -> p.identity?.value })
                )
                // The foreground task starts only when no notification is held, so repeated
                // connect events do not start another.
                if (PTTCurrentRoom.notification == null) {
                    PTTCurrentRoom.notification = GenericForegroundService.startForegroundTask(
                        ApplicationDependencies.getApplication(),
                        ApplicationDependencies.getApplication().getString(R.string.NotificationChannel_ptt_call_notifications),
                        "ptt_call_v2"
                    )
                }
                Log.w("PTTCurrentRoom", "Local participant connected to the room")
            }
        }
    }

    launch {
        PTTCurrentRoom.currentRoom?.events?.events?.collect { event ->
            when (event) {
                is RoomEvent.TrackPublished,
                is RoomEvent.TrackSubscribed,
                is RoomEvent.TrackMuted,
                is RoomEvent.TrackUnmuted,
                is RoomEvent.ParticipantMetadataChanged -> {
                    // All five track and metadata events share this single refresh.
                    PTTCurrentRoom.setMicrophoneAndTitleState()
                }

                is RoomEvent.Reconnected -> {
                    PTTCurrentRoom.activeParticipants.postValue(
                        listOf(PTTCurrentRoom.currentRoom!!.localParticipant.identity?.value) + (PTTCurrentRoom.currentRoom!!.remoteParticipants.values.map { p -> p.identity?.value })
                    )
                    Log.w("PTTCurrentRoom", "Reconnected to the room")
                }

                is RoomEvent.Reconnecting -> {
                    PTTCurrentRoom.activeParticipants.postValue(
                        listOf(PTTCurrentRoom.currentRoom!!.localParticipant.identity?.value) + (PTTCurrentRoom.currentRoom!!.remoteParticipants.values.map { p -> p.identity?.value })
                    )
                    Log.w("PTTCurrentRoom", "Trying to reconnecting to the room...")
                }

                is RoomEvent.FailedToConnect -> {
                    PTTCurrentRoom.mutableError.value = event.error
                    Log.w("PTTCurrentRoom", "Failed to connect room. Cause: ${event.error.message}")
                }

                else -> {}
            }
        }
    }
}
