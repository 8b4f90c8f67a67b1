/*
 * Declares suspend persistence calls that record a call's lifecycle: creation with its full setup,
 * the start and end updates, participant changes, and the busy, accept and sync-finished events.
 * Every member is suspend, so callers must run them from a coroutine. Most updates find the call
 * by roomId, while updateCallEndInfo also takes an id and the end reason.
 */
package org.prisanex.call.database

import org.prisanex.call.CallDirection
import org.prisanex.call.CallEndOrFailReason
import org.prisanex.call.CallState

interface CallDatabaseProvider {

    /**
     * reason defaults to null, so a call can be recorded before any end or failure reason exists.
     */
    suspend fun createCall(
        callId: Long,
        roomId: String?,
        e2eeKey: String?,
        token: String?,
        host: String?,
        callDirection: CallDirection,
        initializedTime: Long,
        isConference: Boolean,
        isVideo: Boolean,
        participantsUrls: List<String>?,
        participants: List<String>?,
        callState: CallState,
        groupId: String?,
        caller: String?,
        callerName: String?,
        reason: CallEndOrFailReason? = null
    )

    /**
     * Finds the call by roomId alone and passes only the start time.
     */
    suspend fun updateCallStartedInfo(roomId: String, startTime: Long)

    /**
     * reason is always required when a call ends.
     */
    suspend fun updateCallEndInfo(
        id: Long,
        roomId: String,
        startTime: Long,
        endTime: Long,
        duration: String,
        state: CallState,
        reason: CallEndOrFailReason,
        participants: List<String>?,
        isConference: Boolean,
    )

    /**
     * Takes a non-null list, unlike createCall, so every caller must supply participants, even if
     * the list is empty.
     */
    suspend fun updateCallParticipants(roomId: String, participants: List<String>)

    /**
     * Takes the same fields as createCall, except reason, with every participant in one list.
     */
    suspend fun handleBusyCall(
        randomNumber: Long,
        messageRoomId: String?,
        roomKey: String?,
        token: String?,
        callServerUrl: String?,
        callDirection: CallDirection,
        timestamp: Long,
        isGroup: Boolean,
        isVideo: Boolean,
        participants: List<String>?,
        lastRecordedState: CallState,
        groupName: String?,
        callerNumber: String?,
        callerName: String?
    )

    /**
     * messageRoomId is nullable here, while the other roomId-keyed updates require one.
     */
    suspend fun handleAcceptCall(messageRoomId: String?, timestamp: Long)

    /**
     * groupId is non-null, unlike createCall, so it applies only to calls that carry a group id.
     */
    suspend fun updateRecordWithSyncFinishedMessage(
        roomId: String,
        participants: List<String>,
        startTime: Long,
        endTime: Long,
        groupId: String,
    )
}
