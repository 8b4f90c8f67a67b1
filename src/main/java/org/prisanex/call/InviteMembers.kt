/*
 * Sends an invite for the active call to new participants. Each invitee gets the room's E2EE key
 * encrypted for them. The whole invite is then encrypted with the signaling key and passed to the
 * network repository. It does nothing when no call is active.
 */
package org.prisanex.call

import android.content.Context
import kotlin.coroutines.cancellation.CancellationException
import org.prisanex.call.logging.Log
import org.prisanex.call.network.model.CallMessageType
import org.prisanex.call.network.model.InviteMessageDTO

/**
 * Invites a list of new participants to the current call
 */
suspend fun inviteMembers(invitees: List<String>,applicationContext:Context) {
    try {
        Log.i(CallManager.TAG, "[CALL] Participants inviting. Participants: ${invitees.joinToString(",")}")

        // Without an active call state there is no room or key to share, so the function returns
        // after only the first log line.
        val currentState = ActiveCallRoom.currentState ?: return
        // Maps each invitee to their encrypted room key; a repeated invitee keeps one entry,
        // holding the last computed value.
        val participants = invitees.associateWithTo(HashMap<String, String>()) {
            CallManager.encryptionProvider.getEncryptedRoomKey(applicationContext,it,currentState.e2eeKey?:"")
        }
        // The timestamp is the current wall-clock time in milliseconds.
        val inviteMessageDTO = InviteMessageDTO(
            currentState.roomId,
            participants,
            currentState.isVideoCall,
            System.currentTimeMillis()
        )

        Log.i(CallManager.TAG, "[CALL] Participants inviteMessageDTO: $inviteMessageDTO")
        Log.i(CallManager.TAG, "[CALL] Participants inviting. Participants: ${invitees.joinToString(",")}")

        // Encrypt signaling content
        val encryptedInvitation = CallManager.encryptionProvider.encryptContentWithSignalingKey(
            inviteMessageDTO.toJson(),
            CallMessageType.INVITE_MESSAGE
        )

        CallManager.callNetworkRepository.inviteParticipants(encryptedInvitation)

        Log.i(CallManager.TAG, "[CALL] Participants invite performed successfully. Room id: ${currentState.roomId}, participants: ${invitees.joinToString(",")}")
    } catch (exception: Exception) {
        // Cancellation is rethrown so the coroutine still stops when its scope is cancelled.
        if (exception is CancellationException) throw exception
        // Failures other than cancellation are only logged, so the caller cannot tell whether the invite was sent.
        Log.e(CallManager.TAG, exception.toString())
    }
}
