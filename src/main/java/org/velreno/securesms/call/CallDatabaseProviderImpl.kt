/*
 * Records call events in two stores: a call table that holds the call-log entry, and the SMS
 * database, where calls appear as conversation messages with mentioned recipients. Each method
 * first drops every participant string that contains the local number and removes duplicates, then
 * joins the rest with commas, so stored lists name only the other parties. All methods except
 * handleAcceptCall end with notifyCallLogList so call-log observers reload. Some failures are only
 * logged, while unguarded call-table writes let exceptions reach the caller.
 */
package org.velreno.securesms.call

import org.prisanex.call.CallDirection
import org.prisanex.call.CallEndOrFailReason
import org.prisanex.call.CallState
import org.prisanex.call.database.CallDatabaseProvider
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.TextSecurePreferences

class CallDatabaseProviderImpl: CallDatabaseProvider {
    override suspend fun createCall(
        id: Long,
        externalId: String?,
        callId: String?,
        senderId: String?,
        receiverId: String?,
        direction: CallDirection,
        timestamp: Long,
        isGroupCall: Boolean,
        isVideoCall: Boolean,
        participants: List<String>?,
        groupParticipants: List<String>?,
        state: CallState,
        groupCallToken: String?,
        recipientId: String?,
        startedCallId: String?,
        eventStatus: CallEndOrFailReason?
    ) {
        try {
            val callTable = DatabaseFactory.getCallTable(ApplicationDependencies.getApplication())
            // This is a substring match. With local number "+100" and participants ["+100",
            // "+200", "+200"], it leaves ["+200", "+200"], and distinct below stores "+200". A
            // null list is stored as an empty string.
            val filteredParticipants = participants?.filterNot { it.contains(TextSecurePreferences.getLocalNumber(ApplicationDependencies.getApplication())) }
            val filteredGroupParticipants = groupParticipants?.filterNot { it.contains(TextSecurePreferences.getLocalNumber(ApplicationDependencies.getApplication())) }
            // The call-log row is written before any SMS rows, so a failure in the inner block
            // still leaves this entry in place.
            callTable.createCall(externalId,
                                 callId,
                                 senderId,
                                 receiverId,
                                 direction,
                                 timestamp,
                                 isGroupCall,
                                 isVideoCall,
                                 filteredParticipants?.distinct()?.joinToString(",") ?: "",
                                 state,
                                 groupCallToken,
                                 recipientId,
                                 startedCallId,
                                 eventStatus)
            // SMS rows are best-effort: an exception here is logged, and the call-log notification
            // below still runs.
            try {
                val smsDatabase = DatabaseFactory.getSmsDatabase(ApplicationDependencies.getApplication())
                // Group participants are serialized with ',' and parsed back into Recipients,
                // which become the message's mentions. A null list gives no mentions.
                val mentionAddresses =
                    filteredGroupParticipants?.map { Address.fromSerialized(it) } ?: emptyList()
                val mentions =
                    Recipient.fromSerializedList(ApplicationDependencies.getApplication(),Address.toSerializedList(mentionAddresses, ','))
                when (direction) {
                    CallDirection.OUTGOING -> {
                        // With a group token, the call becomes one message in the group
                        // conversation, keyed by its extended group id. Without a token, each
                        // remaining group participant gets its own outgoing message with the same
                        // id and mentions.
                        if (!groupCallToken.isNullOrEmpty()) {
                            smsDatabase.insertOutgoingCall(Address.fromSerialized(GroupUtil.getExtendedGroupId(groupCallToken)), id, isVideoCall, mentions)
                        } else {
                            if(filteredGroupParticipants != null){
                                filteredGroupParticipants.forEach {
                                    smsDatabase.insertOutgoingCall(Address.fromSerialized(it), id, isVideoCall, mentions)
                                }
                            }
                        }
                    }
                    CallDirection.INCOMING -> {
                        // Incoming calls are filed under recipientId, or under an empty serialized
                        // address when it is null. They carry the group address only when a token
                        // is present.
                        smsDatabase.insertReceivedCall(Address.fromSerialized(recipientId ?: ""), id, timestamp, isVideoCall, mentions, if(groupCallToken.isNullOrEmpty()) null else Address.fromSerialized(GroupUtil.getExtendedGroupId(groupCallToken)))
                    }
                    else -> {
                            // Any other direction still writes one outgoing-call message. It goes
                            // to the group if there is a token, otherwise to the first filtered
                            // group participant, otherwise to an empty address.
                            var address = ""
                            if (!groupCallToken.isNullOrEmpty()) {
                                address = GroupUtil.getExtendedGroupId(groupCallToken)
                            } else if (filteredGroupParticipants != null) {
                                address = filteredGroupParticipants[0]
                            }
                            smsDatabase.insertOutgoingCall(Address.fromSerialized(address), id, isVideoCall, mentions)
                        }
                }
            } catch (e: Exception) {
                Log.e("CallDatabaseProviderImpl", e)
            }
            ApplicationDependencies.getDatabaseObserver().notifyCallLogList()
        } catch (e: Exception) {
            Log.e("CallDatabaseProviderImpl", e)
        }


    }

    /**
     * There is no try here, so a failure propagates to the caller and skips the notification.
     */
    override suspend fun updateCallStartedInfo(callId: String, startedTime: Long) {
        val callTable = DatabaseFactory.getCallTable(ApplicationDependencies.getApplication())
        callTable.updateCallStartedInfo(callId, startedTime)
        ApplicationDependencies.getDatabaseObserver().notifyCallLogList()
    }

    override suspend fun updateCallEndInfo(
        id: Long,
        externalGroupCallId: String,
        startedTime: Long,
        endedTime: Long,
        endedLocalId: String,
        callState: CallState,
        eventStatus: CallEndOrFailReason,
        participants: List<String>?,
        isVideoCall: Boolean
    ) {
        try {
            // Duration is in whole seconds and stays 0 unless both timestamps are positive. For
            // example, a start of 10,000 ms and an end of 75,500 ms give 65,500 / 1000 = 65 by
            // integer division.
            var delta: Long = 0
            if(startedTime > 0 && endedTime > 0){
                delta = (endedTime - startedTime) / 1000
            }
            val smsDatabase = DatabaseFactory.getSmsDatabase(ApplicationDependencies.getApplication())
            // The SMS message is addressed by id. A failure here is logged and does not stop the
            // call-table update below, which sits outside the try.
            smsDatabase.updateCallDuration(id, delta)
        } catch (e: Exception) {
            Log.e("CallDatabaseProviderImpl", e)
        }
        val callTable = DatabaseFactory.getCallTable(ApplicationDependencies.getApplication())
        val filteredParticipants = participants?.filterNot { it.contains(TextSecurePreferences.getLocalNumber(ApplicationDependencies.getApplication())) }
        // There is no empty-string fallback here: null participants reach the call table as null.
        val mergedParticipants = filteredParticipants?.distinct()?.joinToString(",")
        callTable.updateCallEndInfo(externalGroupCallId, endedTime, endedLocalId, callState, eventStatus, mergedParticipants, isVideoCall)
        ApplicationDependencies.getDatabaseObserver().notifyCallLogList()
    }

    /**
     * Replaces the stored participant string for callId with the filtered, deduplicated,
     * comma-joined list. An empty input stores an empty string.
     */
    override suspend fun updateCallParticipants(callId: String, participants: List<String>) {
        val callTable = DatabaseFactory.getCallTable(ApplicationDependencies.getApplication())
        val filteredParticipants = participants.filterNot { it.contains(TextSecurePreferences.getLocalNumber(ApplicationDependencies.getApplication())) }
        callTable.updateCallParticipants(callId, filteredParticipants.distinct().joinToString(","))
        ApplicationDependencies.getDatabaseObserver().notifyCallLogList()
    }

    override suspend fun updateRecordWithSyncFinishedMessage(
        externalId: String,
        participants: List<String>,
        startedTime: Long,
        endedTime: Long,
        callId: String
    ) {
        val callTable = DatabaseFactory.getCallTable(ApplicationDependencies.getApplication())
        val filteredParticipants = participants.filterNot { it.contains(TextSecurePreferences.getLocalNumber(ApplicationDependencies.getApplication())) }
        callTable.updateRecordWithSyncFinishedMessage(externalId, filteredParticipants.distinct().joinToString(","), startedTime, endedTime, callId)
        ApplicationDependencies.getDatabaseObserver().notifyCallLogList()
    }

    /**
     * Records a call that arrived while busy: first a busy row in the call table, then a
     * missed-call message in the SMS database.
     */
    override suspend fun handleBusyCall(
        id: Long,
        externalId: String?,
        callId: String?,
        senderId: String?,
        receiverId: String?,
        direction: CallDirection,
        timestamp: Long,
        isGroupCall: Boolean,
        isVideoCall: Boolean,
        groupParticipants: List<String>?,
        callType: CallState,
        groupCallToken: String?,
        recipientId: String?,
        startedCallId: String?
    ) {
        val callTable = DatabaseFactory.getCallTable(ApplicationDependencies.getApplication())
        val filteredGroupParticipants = groupParticipants?.filterNot { it.contains(TextSecurePreferences.getLocalNumber(ApplicationDependencies.getApplication())) }
        // This write is unguarded, so a call-table failure propagates and neither the SMS row nor
        // the notification is written.
        callTable.insertBusyCall(externalId, callId, senderId, receiverId, direction, timestamp, isGroupCall, isVideoCall, filteredGroupParticipants?.distinct()?.joinToString(",") ?: "", callType, groupCallToken, recipientId, startedCallId)

        try {

            val smsDatabase = DatabaseFactory.getSmsDatabase(ApplicationDependencies.getApplication())
            val mentionAddresses =
                filteredGroupParticipants?.map { Address.fromSerialized(it) } ?: emptyList()
            val mentions =
                Recipient.fromSerializedList(ApplicationDependencies.getApplication(),Address.toSerializedList(mentionAddresses, ','))
            // timestamp fills both time arguments. The message is filed under recipientId (empty
            // when null) and is tied to the group address only when a token exists.
            smsDatabase.insertMissedCall(null, Address.fromSerialized(recipientId ?: ""), id, timestamp, timestamp, true, isVideoCall, mentions,if(groupCallToken.isNullOrEmpty()) null else Address.fromSerialized(GroupUtil.getExtendedGroupId(groupCallToken)))
        } catch (e: Exception) {
            Log.e("CallDatabaseProviderImpl", e)
        }
        ApplicationDependencies.getDatabaseObserver().notifyCallLogList()
    }

    /**
     * Only updates the call table with the accept time for externalId. Failures are logged, and no
     * call-log notification is sent.
     */
    override suspend fun handleAcceptCall(externalId: String?, timestamp: Long) {
        try {
            val callTable = DatabaseFactory.getCallTable(ApplicationDependencies.getApplication())
            callTable.updateRecordWithAcceptedMessage(externalId, timestamp)
        }catch (e: Exception){
            Log.e("CallDatabaseProviderImpl", e)
        }
    }

    companion object

}
