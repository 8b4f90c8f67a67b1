/*
 * Places an outgoing call by checking the room ID and participants, encrypting a create request
 * with the signaling key and sending it. On success it sets up the shared ActiveCallRoom, saves
 * the call record, hands the server's token and URL to the room and then connects. The callback
 * onCallCreated runs on the main dispatcher in every outcome: it gets an empty string on success,
 * the CallException on a known call error, and null on anything else. Parameter and busy errors
 * also save a FAILED call record built from the candidates, so the attempt is still recorded.
 */
package org.prisanex.call

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.prisanex.call.database.GroupDatabaseProviderHolder
import org.prisanex.call.logging.Log
import org.prisanex.call.network.model.CallCreateRequestDTO
import org.prisanex.call.network.model.CallException
import org.prisanex.call.network.model.CallMessageType
import org.prisanex.call.network.model.CallParameterError
import org.prisanex.call.network.model.CallParticipantBusyError
import org.prisanex.call.network.model.CallParticipantsBusyError
import java.util.Date

internal suspend fun createCallRequest(
    roomId: String,
    isConference: Boolean,
    isVideoCall: Boolean,
    groupId: String?,
    participantsCandidates: Map<String, String>,
    createTime: Date,
    selfNumber: String,
    callId: Long,
    callerName: String,
    caller: String,
    callerAvatar: Bitmap?,
    participantCount: Int,
    e2EEKey: String,
    conferenceCallConfigEnabled: Boolean
) {
    try {
        Log.i(CallManager.TAG, "[CALL] Creating call: roomId=$roomId, isConference=$isConference, isVideo=$isVideoCall, groupId=$groupId")

        // A blank room ID or an empty candidate map fails before any network work. The thrown
        // CallParameterError is caught below and saved as a failed call.
        if (roomId.isBlank()) {
            throw CallParameterError("Room ID cannot be empty")
        }

        if (participantsCandidates.isEmpty()) {
            throw CallParameterError("At least one participant is required")
        }

        val callRequest = CallCreateRequestDTO(
            roomId,
            isConference,
            isVideoCall,
            createTime.time,
            participantsCandidates,
            groupId
        )
        Log.i(CallManager.TAG, "[CALL] Call create request: $callRequest")

        // Encrypt and create call
        val encryptedRequest = CallManager.encryptionProvider.encryptContentWithSignalingKey(
            callRequest.toJson(),
            CallMessageType.CREATE_REQUEST
        )

        // An error thrown here skips all room setup, and which catch block handles it decides
        // whether anything is saved.
        val callCreateResponse = CallManager.callNetworkRepository.createCall(encryptedRequest, selfNumber)

        // Get group title and image
        val groupTitleAndImage = groupId?.let { GroupDatabaseProviderHolder.provider?.getGroupTitleAndImage(it) }

        // Initialize ActiveCallRoom
        ActiveCallRoom.initialize(
            callId,
            roomId,
            CallDirection.OUTGOING,
            isConference,
            isVideoCall,
            callerName,
            caller,
            callerAvatar,
            participantCount,
            e2EEKey,
            timestamp = createTime,
            databaseProvider = CallManager.databaseProvider,
            groupId = groupId,
            groupTitle = groupTitleAndImage?.first,
            callPreferencesProvider = CallManager.callPreferencesProvider,
            config = conferenceCallConfigEnabled
        )

        // A missing token or URL is stored as an empty string, while setCallResponse below still
        // receives the raw nullable values.
        val token = callCreateResponse.token ?: ""
        val host = callCreateResponse.callServerUrl ?: ""
        // Entries are sorted by key, and each becomes the key's text before its first dot, a colon
        // and the value. For example, "user1.dev" mapped to 3 gives "user1:3". A null participants
        // map leaves both this list and the next one null.
        val participantsUrls = callCreateResponse.participants?.toSortedMap()?.map {
            "${it.key.split(".")[0]}:${it.value}"
        }
        // These keys are kept whole and in map order. The record saved next takes its state from
        // what ActiveCallRoom.initialize set, falling back to IDLE, so initialization has to stay
        // before the save.
        val participants = callCreateResponse.participants?.keys?.toList()

        // Save call to database
        CallManager.databaseProvider.createCall(
            callId = callId,
            roomId = roomId,
            e2eeKey = e2EEKey,
            token = token,
            host = host,
            callDirection = CallDirection.OUTGOING,
            initializedTime = createTime.time,
            isConference = isConference,
            isVideo = isVideoCall,
            participantsUrls = participantsUrls,
            participants = participants,
            callState = ActiveCallRoom.currentState?.state ?: CallState.IDLE,
            groupId = groupId,
            caller = caller,
            callerName = callerName
        )

        // The room gets the server values only after the record is saved.
        ActiveCallRoom.setCallResponse(callCreateResponse.token, callCreateResponse.callServerUrl)

        // Notify UI
        withContext(Dispatchers.Main) { onCallCreated("") }

        // Connecting starts only after the record is saved and the UI has been notified.
        ActiveCallRoom.connectToRoom(CallManager.application)

        Log.i(CallManager.TAG, "[CALL] Call request performed successfully. Room id: $roomId")

    } catch (e: CallException) {
        // Only these three subtypes save a failed record, and any other CallException just
        // notifies and logs. Each candidate key is stored with -1 as its value, for example
        // "user1:-1", and there is no token or host.
        if (e is CallParameterError || e is CallParticipantBusyError || e is CallParticipantsBusyError) {
            // Save failed call to database
            CallManager.databaseProvider.createCall(
                callId = callId,
                roomId = roomId,
                e2eeKey = e2EEKey,
                token = "",
                host = "",
                callDirection = CallDirection.OUTGOING,
                initializedTime = createTime.time,
                isConference = isConference,
                isVideo = isVideoCall,
                participantsUrls = participantsCandidates.keys.toSortedSet().map { "${it}:-1" },
                participants = participantsCandidates.keys.toList(),
                callState = CallState.FAILED,
                groupId = groupId,
                caller = caller,
                callerName = callerName,
                reason = if (e is CallParticipantBusyError || e is CallParticipantsBusyError) {
                    // Either busy error is recorded as BUSY.
                    CallEndOrFailReason.BUSY
                } else {
                    // A CallParameterError, including one from the local checks above, is recorded
                    // as REMOTE_FAILURE.
                    CallEndOrFailReason.REMOTE_FAILURE
                }
            )
        }

        // Notify UI
        withContext(Dispatchers.Main) { onCallCreated(e) }

        Log.e(CallManager.TAG, "[CALL] Failed to create call", e)

    } catch (e: Exception) {
        // Any other exception saves no record and passes null to the callback.
        withContext(Dispatchers.Main) { onCallCreated(null) }
        Log.e(CallManager.TAG, "[CALL] Unexpected error creating call", e)
    }
}
