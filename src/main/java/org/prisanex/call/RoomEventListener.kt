package org.prisanex.call

import io.livekit.android.events.RoomEvent
import org.prisanex.call.logging.Log
import org.prisanex.call.notification.CallNotificationProviderHolder

/**
 * Listens to room events emitted by the LiveKit [io.livekit.android.room.Room] during an
 * active call and handles each event type accordingly.
 *
 * Events are ignored while there is no call state. Otherwise this class handles:
 * - **Failed connection** — stores the error, updates the global call state, posts a
 *   missed-call notification for incoming calls and ends the active call room.
 * - **Data received** — reads the sender identity and the payload; nothing else is done with them.
 * - **Track subscriptions** — forwards newly subscribed tracks to
 *   [ActiveCallRoom.collectTrackStats].
 * - **Participant permission changes** — automatically opens or closes the microphone
 *   and camera for the local participant based on the new permissions and current call
 *   direction (outgoing is always allowed; incoming requires [ActiveCallRoom.activeRoomSent]
 *   to be `true`).
 * - **Reconnection events** — updates the global call state.
 * - **Connection quality changes** — logs the current quality level.
 *
 * The collection remains active until the calling coroutine is cancelled.
 */
class RoomEventListener {

    /**
     * Starts collecting room events from the currently active [io.livekit.android.room.Room]
     * instance exposed by [ActiveCallRoom.currentRoom].
     *
     * If [ActiveCallRoom.currentRoom] is `null` (e.g., called before a room has been
     * initialised), the method returns immediately without subscribing to anything.
     */
    suspend fun listen() {
        // The room is read once here, so events keep coming from this instance even if currentRoom
        // changes later. With no room, or with null event flows, nothing is collected and the
        // method returns at once.
        val room = ActiveCallRoom.currentRoom ?: return
        room.events?.events?.collect { event ->
            Log.i(ActiveCallRoom.TAG, "[CALL] Room event: ${event::class.simpleName}")
            // Events that arrive while there is no call state are still logged above but are
            // otherwise dropped.
            val currentState = ActiveCallRoom.callState.value ?: return@collect

            if (event is RoomEvent.FailedToConnect) {
                ActiveCallRoom.mutableError.value = event.error
                ActiveCallRoom.updateGlobalCallState(FailedToConnectUpdate)

                // Only incoming calls get a missed-call notification, and only when a caller is
                // known.
                if (currentState.direction == CallDirection.INCOMING) {
                    currentState.caller?.let {
                        CallNotificationProviderHolder.provider?.notifyMissedCall(it, currentState.isVideoCall, currentState.isConference)
                    }
                }
                // Runs after the error, state update and notification, which use currentState as
                // captured before the room is ended.
                ActiveCallRoom.endActiveCallRoom(false)
            } else if (event is RoomEvent.DataReceived) {
                val senderId = event.participant?.identity
                val data = String(event.data)
            } else if (event is RoomEvent.TrackSubscribed) {
                ActiveCallRoom.collectTrackStats(event)
            } else if (event is RoomEvent.Reconnecting) {
                ActiveCallRoom.updateGlobalCallState(ReconnectingUpdate)
            } else if (event is RoomEvent.ParticipantPermissionsChanged) {
                // This reads currentRoom again instead of the captured room, and skips the event
                // if the room has since been cleared.
                val localParticipant = ActiveCallRoom.currentRoom?.localParticipant ?: return@collect
                // Permission changes of remote participants are ignored.
                if (event.participant != localParticipant) return@collect

                Log.i(
                    ActiveCallRoom.TAG,
                    "[CALL] Participant permission changed: " +
                            "\n[CALL] Old Permissions: ${event.oldPermissions}" +
                            "\n[CALL] New Permissions: ${event.newPermissions}"
                )

                try {
                    // This uses the latest call state, not currentState. An outgoing call always
                    // qualifies; an incoming call also needs activeRoomSent to be true.
                    val isOutgoingOr200ReceivedViaIncoming = ActiveCallRoom.callState.value?.direction == CallDirection.OUTGOING ||
                            (ActiveCallRoom.callState.value?.direction == CallDirection.INCOMING && ActiveCallRoom.activeRoomSent)

                    // Both canPublish and canPublishData must be true. Null newPermissions counts
                    // as false, so tracks are closed.
                    val shouldHaveLocalTracks = event.newPermissions?.run {
                        canPublish && canPublishData
                    } == true && isOutgoingOr200ReceivedViaIncoming

                    if (shouldHaveLocalTracks) {
                        Log.i(ActiveCallRoom.TAG, "[CALL] Participant permission changed: mic and video opening.")
                        localParticipant.setMicrophoneEnabled(true)
                        // The camera is only opened for video calls; audio calls keep it off even
                        // with full permissions.
                        localParticipant.setCameraEnabled(ActiveCallRoom.callState.value?.isVideoCall == true)
                    } else {
                        Log.i(ActiveCallRoom.TAG, "[CALL] Participant permission changed: mic and video closing.")
                        localParticipant.setMicrophoneEnabled(false)
                        localParticipant.setCameraEnabled(false)
                    }

                } catch (e: Throwable) {
                    // Failures are logged here and not rethrown, so later events keep being
                    // collected.
                    Log.e(ActiveCallRoom.TAG, "[CALL] Listen room event error: ${e.message}")
                }
            } else if (event is RoomEvent.ConnectionQualityChanged) {
                Log.i(ActiveCallRoom.TAG, "[CALL] Connection quality changed: ${event.quality}")
            }
        }
    }
}
