/*
 * Saves the finished call's end details to its record, logging rather than throwing when that
 * fails.
 */
package org.prisanex.call

import java.util.Date
import org.prisanex.call.logging.Log

/**
 * Writes how the call ended to its record: times, duration, final state, reason and who was in it
 * ("number:state").
 */
internal suspend fun recordEndedCall(state: CallScreenState) {
    try {
        // Each participantsList entry becomes the part of its id before the first dot, then a
        // colon and its state ordinal, or -1 when it has no state; "123.2" becomes "123:" plus the
        // ordinal. Without that list, every participant gets -1.
        val participants = state.participantsList?.map { "${it.participantId.split(".")[0]}:${it.state?.ordinal ?: -1}" }
            ?: state.participants.map { "${it.number}:-1" }
        // Any state other than FAILED is stored as ENDED.
        ActiveCallRoom.databaseProvider.updateCallEndInfo(
            id = state.callId,
            roomId = state.roomId,
            startTime = state.startedAt?.time ?: -1L,
            endTime = (state.finishedAt ?: Date()).time,
            duration = state.duration,
            state = if (state.state == CallState.FAILED) CallState.FAILED else CallState.ENDED,
            reason = state.endOrFailReason ?: CallEndOrFailReason.UNKNOWN,
            participants = participants,
            isConference = state.isConference
        )
    } catch (e: Exception) {
        Log.e(ActiveCallRoom.TAG, "[CALL] Recording the ended call failed", e)
    }
}
