package org.prisanex.call

import org.prisanex.call.ActiveCallRoom.TAG
import org.prisanex.call.ActiveCallRoom.callState
import org.prisanex.call.ActiveCallRoom.currentRoom
import org.prisanex.call.ActiveCallRoom.endActiveCallRoom
import org.prisanex.call.logging.Log

suspend fun sendDenyCallRequestRoom() {

    if (currentRoom == null) return

    val globalCallState = callState.value ?: return

    // A null token or identity throws here too, so it also ends the room.
    try {
        currentRoom?.sendDenyInfo(
            urlWithHttp = "https://" + globalCallState.callServerUrl,
            token = globalCallState.token!!,
            roomId = globalCallState.roomId,
            participantIdentity = currentRoom!!.localParticipant.identity!!
        )
    } catch (e: Exception) {
        Log.e(TAG, "[CALL] send deny request error: $e")
        // The room is ended only when sending fails.
        endActiveCallRoom()
    }

}
