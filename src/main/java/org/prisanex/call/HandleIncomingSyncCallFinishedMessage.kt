/*
 * Turns a call-finished sync message into an update of the local call record for its room. It
 * first checks that the room id, participants, join time and end time are all present. If any is
 * missing, it logs that and writes nothing. Any exception is caught and logged, so the caller
 * never sees a failure.
 */
package org.prisanex.call

import org.prisanex.call.logging.Log
import org.prisanex.call.network.model.SyncCallFinishedMessageDTO

/**
 * Handles a SyncCallFinishedMessage: updates the call record of its room with the
 * participants, the join and end times and the formatted duration.
 * Missing fields are logged and skip the update.
 */
suspend fun handleIncomingSyncCallFinishedMessage(dto: SyncCallFinishedMessageDTO) {
    try {
        Log.i(CallManager.TAG, "[CALL] Handling incoming sync call finished message: $dto")

        val roomId = dto.getRoomId()
        val allParticipants = dto.getAllParticipants()
        val joinedAt = dto.getJoinedAt()
        val endAt = dto.getEndAt()

        // The checks run in this order, and only the first missing field is logged.
        if (roomId == null) {
            Log.i(CallManager.TAG, "[CALL] SyncCallFinishedMessageDTO roomId is null")
        } else if (allParticipants.isNullOrEmpty()) {
            Log.i(CallManager.TAG, "[CALL] SyncCallFinishedMessageDTO allParticipants is null or empty")
        } else if (joinedAt == null) {
            Log.i(CallManager.TAG, "[CALL] SyncCallFinishedMessageDTO joinedAt is null")
        } else if (endAt == null) {
            Log.i(CallManager.TAG, "[CALL] SyncCallFinishedMessageDTO endAt is null")
        } else {
            // Each participant entry becomes a "key:value" string, so {"a" to "b"} gives "a:b". A
            // join time of zero or below is stored as -1, but formatDuration still receives the
            // raw value.
            CallManager.databaseProvider.updateRecordWithSyncFinishedMessage(
                roomId,
                allParticipants.map { "${it.key}:${it.value}" },
                if (joinedAt <= 0) -1L else joinedAt,
                endAt,
                CallManager.formatDuration(joinedAt, endAt)
            )
        }

        Log.i(CallManager.TAG, "[CALL] Sync call finished message handled successfully. Room id: ${dto.getRoomId()}")
    } catch (exception: Exception) {
        Log.e(CallManager.TAG, "[CALL] Unexpected error handling sync call finished message", exception)
    }
}
