/*
 * Handles a remote notice that a call was accepted: if the call active on this device belongs to
 * the same room, its state is set to ended with reason answered elsewhere and the room is torn
 * down, and the acceptance is then stored through the database provider. Any exception is logged
 * and swallowed, so callers never see a failure.
 */
package org.prisanex.call

import java.util.Date

import org.prisanex.call.CallManager.TAG
import org.prisanex.call.CallManager.databaseProvider
import org.prisanex.call.logging.Log
import org.prisanex.call.network.model.AcceptedMessageDTO

internal suspend fun handleIncomingAcceptMessage(acceptedMessageDTO: AcceptedMessageDTO) {
    try {
        Log.i(TAG, "[CALL] Handling incoming accepted message: $acceptedMessageDTO")
        val activeCallRoom = ActiveCallRoom
        // A message for another room leaves the current call running, but the acceptance is still
        // recorded below.
        if (activeCallRoom.hasActiveCall() && activeCallRoom.currentRoomId == acceptedMessageDTO.roomId) {
            if (activeCallRoom.callState.value != null) {
                activeCallRoom.updateGlobalCallState { state ->
                    state.withEndReason(
                        reason = CallEndOrFailReason.ANSWERED_ELSEWHERE,
                        endedAt = Date(),
                        newState = CallState.ENDED
                    )
                }
                activeCallRoom.endActiveCallRoom()
            }
        }
        acceptedMessageDTO.roomId?.let { roomId ->
            acceptedMessageDTO.timestamp?.let { timestamp ->
                databaseProvider.handleAcceptCall(
                    messageRoomId = roomId,
                    timestamp = timestamp
                )
            }
        }
        Log.i(TAG, "[CALL] Accepted message handled successfully. Room id: ${acceptedMessageDTO.roomId}")
    } catch (t: Exception) {
        Log.e(TAG, "[CALL] Unexpected error handling accepted message", t)
    }
}
