/*
 * Updates a room's stored participant list when a call finished message arrives. If the room id is
 * missing or the participant map is null or empty, it only logs and skips the update. Errors are
 * logged and swallowed.
 */
package org.prisanex.call

import org.prisanex.call.CallManager.TAG
import org.prisanex.call.CallManager.databaseProvider
import org.prisanex.call.logging.Log
import org.prisanex.call.network.model.CallFinishedMessageDTO

internal suspend fun handleIncomingCallFinishedMessage(callFinishedMessageDTO: CallFinishedMessageDTO) {
    try {
        Log.i(TAG, "[CALL] Handling incoming call finished message: $callFinishedMessageDTO")
        if (callFinishedMessageDTO.roomId == null) {
            Log.i(TAG, "[CALL] CallFinishedMessageDTO roomId is null")
        }
        else if (callFinishedMessageDTO.allParticipants.isNullOrEmpty()) {
            Log.i(TAG, "[CALL] CallFinishedMessageDTO allParticipants isNullOrEmpty")
        }
        else {
            // Each entry is stored as key:value with the whole key kept, so key "a.b" with value 2
            // becomes "a.b:2".
            databaseProvider.updateCallParticipants(
                callFinishedMessageDTO.roomId!!,
                callFinishedMessageDTO.allParticipants!!.map { "${it.key}:${it.value}" }
            )
        }
        Log.i(TAG, "[CALL] Call finished message handled successfully. Room id: ${callFinishedMessageDTO.roomId}")
    }
    catch (t: Exception) {
        Log.e(TAG, "[CALL] Unexpected error handling call finished message", t)
    }
}
