package org.prisanex.call

import org.prisanex.call.ActiveCallRoom.TAG
import org.prisanex.call.ActiveCallRoom.currentRoom
import org.prisanex.call.logging.Log

suspend fun onToggleMicrophone() {
    // Any failure is logged rather than thrown to the caller.
    try {
        val room = currentRoom ?: return
        val localParticipant = room.localParticipant ?: return
        // If the room became null since the check above, the mic counts as off and is enabled.
        val isMicEnabled = currentRoom?.localParticipant?.isMicrophoneEnabled ?: false
        localParticipant.setMicrophoneEnabled(!isMicEnabled)
    } catch (e: Throwable) {
        Log.e(TAG, "[CALL] on toggle mic error" + e.message)
    }
}
