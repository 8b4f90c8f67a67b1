package org.prisanex.call

import org.prisanex.call.logging.Log
import org.prisanex.call.network.model.AcceptedMessageDTO
import org.prisanex.call.network.model.CallMessageType

/**
 * Takes the ringing call: this device becomes active in the room (the server then lets it
 * publish, and the room listener opens the microphone), the account's other devices are told it
 * was answered here, and the call starts.
 */
internal suspend fun acceptCallAsync() {
    val state = ActiveCallRoom.callState.value ?: return
    ActiveCallRoom.updateGlobalCallState { it.withState(CallState.ANSWERING) }
    ActiveCallRoom.sendActiveRoom()
    try {
        val accepted = AcceptedMessageDTO(state.roomId, System.currentTimeMillis())
        CallManager.callNetworkRepository.sendAccept(
            CallManager.encryptionProvider.encryptContentWithSignalingKey(accepted.toJson(), CallMessageType.ACCEPTED_MESSAGE)
        )
    } catch (e: Exception) {
        Log.e(ActiveCallRoom.TAG, "[CALL] Sending accept failed", e)
    }
    ActiveCallRoom.joinCallUpdateStateWithStarted()
}
