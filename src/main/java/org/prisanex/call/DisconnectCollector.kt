/*
 * Handles a room disconnect: for an unanswered incoming call not answered elsewhere it posts a
 * missed-call notification, then marks the shared call state ENDED with the mapped reason and
 * current time, and after one second ends the active room.
 */
package org.prisanex.call

import io.livekit.android.events.DisconnectReason
import io.livekit.android.events.RoomEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import org.prisanex.call.logging.Log
import org.prisanex.call.notification.CallNotificationProviderHolder
import java.util.Date

object DisconnectCollector : FlowCollector<RoomEvent.Disconnected?> {

    override suspend fun emit(disconnected: RoomEvent.Disconnected?) {
        // A null event is ignored, so nothing is notified, updated or ended.
        if (disconnected == null) return

        Log.i(
            ActiveCallRoom.TAG,
            "[CALL] Disconnected event got. Reason: ${disconnected.reason.name} , exception: ${disconnected.error}"
        )

        val currentState = ActiveCallRoom.callState.value
        if (currentState?.direction == CallDirection.INCOMING) {

            // A null startedAt means the call was never answered on this device.
            if (currentState?.startedAt == null) {
                if (disconnected.reason != DisconnectReason.ANSWERED_ELSEWHERE) {

                    Log.i(ActiveCallRoom.TAG, "[CALL] Missed call detected - showing notification")
                    // A non-empty group id, with the prefix, wins; otherwise the caller is used,
                    // and with neither no notification is posted.
                    val callKey = ActiveCallRoom.callState.value?.groupId?.takeIf { it.isNotEmpty() }?.let { "__textsecure_group__!${ActiveCallRoom.callState.value?.groupId}" } ?: ActiveCallRoom.callState.value?.caller

                    if (callKey != null) {
                        CallNotificationProviderHolder.provider?.notifyMissedCall(callKey, currentState?.isVideoCall == true, currentState?.isConference == true)
                    }
                }
            }
        }

        ActiveCallRoom.updateGlobalCallState { oldState ->
            oldState.withEndReason(
                disconnected.reason.toCallEndOrFailReason(),
                Date(),
                CallState.ENDED
            )
        }

        // The ENDED state is published a second before the room is ended.
        delay(1000)
        ActiveCallRoom.endActiveCallRoom()
    }
}
