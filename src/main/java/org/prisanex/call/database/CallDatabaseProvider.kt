package org.prisanex.call.database

import org.prisanex.call.CallDirection
import org.prisanex.call.CallEndOrFailReason
import org.prisanex.call.CallState

/**
 * Persistence for call records. Every update names its call by roomId.
 */
interface CallDatabaseProvider {

    /**
     * reason defaults to null, so a new record can be written with no end or fail reason.
     */
    suspend fun createCall(
        timestamp: Long,
        roomId: String,
        caller: String,
        callerName: String,
        callerTitle: String,
        direction: CallDirection,
        startTime: Long,
        isConference: Boolean,
        isVideo: Boolean,
        participants: List<String>,
        invitees: List<String>,
        state: CallState,
        token: String,
        e2eeKey: String,
        callServerUrl: String,
        reason: CallEndOrFailReason? = null
    )

    suspend fun updateCallStartedInfo(roomId: String, startTime: Long)

    /**
     * token may be null here, unlike in createCall. reason is always required when a call ends.
     */
    suspend fun updateCallEndInfo(
        timestamp: Long,
        roomId: String,
        startTime: Long,
        endTime: Long,
        token: String?,
        state: CallState,
        reason: CallEndOrFailReason,
        participants: List<String>,
        isConference: Boolean,
    )

    suspend fun updateCallParticipants(roomId: String, participants: List<String>)

    /**
     * Takes the same fields as createCall, except invitees and reason.
     */
    suspend fun handleBusyCall(
        timestamp: Long,
        roomId: String,
        caller: String,
        callerName: String,
        callerTitle: String,
        direction: CallDirection,
        startTime: Long,
        isConference: Boolean,
        isVideo: Boolean,
        participants: List<String>,
        state: CallState,
        token: String,
        e2eeKey: String,
        callServerUrl: String
    )

    suspend fun handleAcceptCall(roomId: String, timestamp: Long)

    /**
     * Records the end of a synced call together with its groupId.
     */
    suspend fun updateRecordWithSyncFinishedMessage(
        roomId: String,
        participants: List<String>,
        startTime: Long,
        endTime: Long,
        groupId: String,
    )
}
