/*
 * Sends one outgoing message to every recipient of a broadcast list in a single
 * sendBroadcastMessage call, then records per-recipient sent or failed state and pushes the list's
 * metadata. The companion's first enqueue builds a delivery job; for media it can put compression
 * and upload jobs for one shared attachment ahead of it in a chain. The second enqueue builds a
 * job whose only pair is a marker, so that run only sends list info. The (address, message id)
 * pairs round-trip as JSON through serialize and Factory.create. onPushSend then builds and sends
 * the messages, maps responses or exceptions back to message ids by address, fixes attachment rows
 * and calls sendSyncInfo.
 */
package org.velreno.securesms.jobs

import android.content.Context

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

import org.msb.vatan.R
import org.velreno.securesms.attachments.DatabaseAttachment
import org.velreno.securesms.broadcastMessaging.BroadcastJobPushMessageModel
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.NoSuchMessageException
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.jobmanager.JobManager
import org.velreno.securesms.logging.Log
import org.velreno.securesms.mms.MmsException
import org.velreno.securesms.transport.RetryLaterException
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.MediaUtil
import org.whispersystems.signalservice.api.SignalServiceMessageSender
import org.whispersystems.signalservice.api.messages.SignalServiceAttachment
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage
import org.whispersystems.signalservice.api.push.exceptions.EncapsulatedExceptions
import org.whispersystems.signalservice.internal.push.BroadcastListInfoActionType
import org.whispersystems.signalservice.internal.push.MessageResponse
import org.whispersystems.signalservice.internal.push.http.BroadcastListDto

/**
 * broadcastId keys the broadcast row read by sendSyncInfo. Each pair holds a serialized address
 * and the id of that recipient's own outgoing message row. isMms selects the MMS or SMS tables in
 * every lookup and status update, and isSyncUpdate chooses UPDATE or DELETE for the list info.
 */
class PushBroadcastMessageSendJob(
  parameters: Parameters,
  val broadcastId: String,
  val recipientMessagePairList: AddressMessageIdPair,
  val isMms: Boolean,
  val isSyncUpdate: Boolean
) : PushSendJob(parameters) {

    /**
     * Wraps the pair list so kotlinx serialization can encode it as one JSON value for Data. With
     * the empty default, onPushSend treats the job as a list-info-only run.
     */
    @Serializable
    data class AddressMessageIdPair(@JsonProperty val pairList: List<Pair<String, Long>> = emptyList())

    companion object {
        /**
         * Held in the companion, so it is shared by every instance; each enqueue call overwrites
         * it with the JSON of the pairs it encodes.
         */
        var recipientMessageList: String = ""

        /**
         * Every job built here passes true for isSyncUpdate, so the list info sent after delivery
         * is always UPDATE. For MMS, at most one attachment is prepared, and it is taken from a
         * single message.
         */
        fun enqueue(
            context: Context,
            jobManager: JobManager,
            broadcastId: String,
            recipientMessagePairList: List<org.whispersystems.libsignal.util.Pair<String, Long>>,
            isMms: Boolean,
            isEncrypted: Boolean,
            hasMultipleEntries: Boolean,
            expiresIn: Long
        ) {
            // The job waits for the NetworkConstraint and expires one day after it is created.
            val parameters = Parameters.Builder()
                .addConstraint("NetworkConstraint")
                .setLifespan(TimeUnit.DAYS.toMillis(1))
                .setMaxAttempts(-1)
                .build()

            // Converts the libsignal pairs to Kotlin pairs, which kotlinx serialization can
            // encode.
            val pairList = recipientMessagePairList.map { Pair(it.first(), it.second()) }
            recipientMessageList = Json.encodeToString(AddressMessageIdPair.serializer(), AddressMessageIdPair(pairList))
            val addressMessageIdPair = AddressMessageIdPair(pairList)

            if (isMms) {
                var attachmentUploadJobs = listOf<AttachmentUploadJob>()
                var attachmentCompressionJobs = listOf<AttachmentCompressionJob>()
                val mmsDatabase = DatabaseFactory.getMmsDatabase(context)
                // Indexing [0] throws on an empty list, so the MMS path needs at least one pair.
                val firstMessageId = recipientMessagePairList[0].second()
                val mediaMessage = mmsDatabase.getOutgoingMessage(firstMessageId)
                var originalAttachment = mediaMessage.attachments
                val attachmentsList: MutableList<DatabaseAttachment> = ArrayList()
                var originalMessageId = -1L
                // The search runs only if the first message has attachments. It takes the first
                // non-prefix entry whose message has exactly one attachment. Example: pairs
                // (prefix,10),(A,11),(B,12), where 11 has one attachment, give originalMessageId
                // 11 and one list entry. If no message qualifies, the list stays empty and the job
                // is added with no chain.
                if (originalAttachment.isNotEmpty()) {
                    for (i in recipientMessagePairList.indices) {
                        if (recipientMessagePairList[i].first() != "broadcast_id_prefix__") {
                            val mediaMessage1 = mmsDatabase.getOutgoingMessage(recipientMessagePairList[i].second())
                            if (mediaMessage1.attachments.size == 1) {
                                originalMessageId = recipientMessagePairList[i].second()
                                originalAttachment = mediaMessage1.attachments
                                // The cast assumes the stored attachment is a DatabaseAttachment
                                // and throws ClassCastException otherwise.
                                attachmentsList.add(originalAttachment.first() as DatabaseAttachment)
                                break
                            }
                        }
                    }
                }
                // Compression runs only when hasMultipleEntries is false. Upload is prepared
                // whenever an attachment was found.
                if (!hasMultipleEntries && attachmentsList.isNotEmpty()) {
                    attachmentCompressionJobs = attachmentsList.map {
                        AttachmentCompressionJob.fromAttachment(
                            it,
                            originalMessageId,
                            isEncrypted,
                            false,
                            MediaUtil.isVideo(it),
                            "broadcast address",
                            expiresIn,
                            false
                        )
                    }
                }
                if (attachmentsList.isNotEmpty()) {
                    attachmentUploadJobs = attachmentsList.map {
                        AttachmentUploadJob(
                            it.attachmentId, "broadcast address", expiresIn, originalMessageId, false
                        )
                    }
                }
                // The chain runs compression, then upload, then the send job. This order lets
                // onPushSend read uploaded attachments when it builds pointers.
                if (attachmentUploadJobs.isNotEmpty() && attachmentCompressionJobs.isNotEmpty()) {
                    jobManager.startChain(attachmentCompressionJobs)
                        .then(attachmentUploadJobs)
                        .then(
                            PushBroadcastMessageSendJob(
                                parameters,
                                broadcastId,
                                addressMessageIdPair,
                                isMms,
                                true
                            )
                        )
                        .enqueue()
                } else if (attachmentUploadJobs.isNotEmpty()) {
                    jobManager.startChain(attachmentUploadJobs)
                        .then(
                            PushBroadcastMessageSendJob(
                                parameters,
                                broadcastId,
                                addressMessageIdPair,
                                isMms,
                                true
                            )
                        )
                        .enqueue()
                } else {
                    // No attachment needs preparing, so the send job is queued alone.
                    jobManager.add(
                        PushBroadcastMessageSendJob(
                            parameters,
                            broadcastId,
                            addressMessageIdPair,
                            isMms,
                            true
                        )
                    )
                }
            } else {
                jobManager.add(
                    PushBroadcastMessageSendJob(
                        parameters,
                        broadcastId,
                        addressMessageIdPair,
                        isMms,
                        true
                    )
                )
            }
        }

        /**
         * The job built here holds only the marker pair, so onPushSend goes straight to
         * sendSyncInfo and sends no message. Passing false for isSyncUpdate makes it send DELETE.
         */
        fun enqueue(jobManager: JobManager, broadcastId: String, isSyncUpdate: Boolean) {
            val parameters = Parameters.Builder()
                .addConstraint("NetworkConstraint")
                .setLifespan(TimeUnit.DAYS.toMillis(1))
                .setMaxAttempts(-1)
                .build()

            val pairList = mutableListOf<Pair<String, Long>>()
            // This runs before the marker is added, so recipientMessageList holds the JSON of an
            // empty list.
            recipientMessageList = Json.encodeToString(AddressMessageIdPair.serializer(), AddressMessageIdPair(pairList))
            pairList.add(Pair("key_sync_info_message_address", -1L))
            jobManager.add(
                PushBroadcastMessageSendJob(
                    parameters,
                    broadcastId,
                    AddressMessageIdPair(pairList),
                    false,
                    isSyncUpdate
                )
            )
        }
    }

    /**
     * The keys must match the ones Factory.create reads. The pair list uses the same kotlinx Json
     * encoding that the factory decodes.
     */
    override fun serialize(): Data {
        return Data.Builder()
            .putString("key_broadcast_id", broadcastId)
            .putString("key_recipient_message_id_list", Json.encodeToString(AddressMessageIdPair.serializer(), recipientMessagePairList))
            .putBoolean("key_is_mms", isMms)
            .putBoolean("key_is_sync_update", isSyncUpdate)
            .build()
    }

    /**
     * Names the factory that rebuilds this job from the Data written by serialize.
     */
    override fun getFactoryKey(): String = "PushBroadcastMessageSendJob"

    /**
     * Only RetryLaterException leads to a retry. onPushSend wraps IOException from the broadcast
     * send in one, but a raw IOException, such as one from sendSyncInfo, does not retry.
     */
    override fun onShouldRetry(e: Exception): Boolean = e is RetryLaterException

    @Throws(IOException::class, NoSuchMessageException::class, MmsException::class)
    override fun onPushSend() {
        // An empty list or a leading sync marker means no message is sent, only the list info.
        if (recipientMessagePairList.pairList.isEmpty() || recipientMessagePairList.pairList[0].first == "key_sync_info_message_address") {
            sendSyncInfo()
            return
        }
        Log.w("PushBroadcastMessageSendJob", "Sending broadcast messages to: ${recipientMessagePairList.pairList}")
        val messageSender = ApplicationDependencies.getSignalServiceMessageSender()

        // These hold the one message whose attachment pointers are reused for every recipient. The
        // value -1 means none was found.
        var attachments: List<SignalServiceAttachment> = emptyList()
        var fromAttachment: DatabaseAttachment? = null
        var fromAttachmentIdMessageId: Long = -1
        if (isMms) {
            // Picks the first non-prefix message whose attachments produce pointers. The
            // isNullOrEmpty check covers both a null and an empty result.
            for (recipientMessagePair in recipientMessagePairList.pairList) {
                if (recipientMessagePair.first == "broadcast_id_prefix__") {
                    continue
                }
                val outgoingMediaMessage = DatabaseFactory.getMmsDatabase(context).getOutgoingMessage(recipientMessagePair.second)
                val mmsAttachments = outgoingMediaMessage.attachments
                val hasLinkPreview = if (outgoingMediaMessage.isLinkPreview) outgoingMediaMessage.linkPreviews.isNotEmpty() else false
                val attachmentPointers = getAttachmentPointersFor(mmsAttachments, false, hasLinkPreview)
                if (!attachmentPointers.isNullOrEmpty()) {
                    // The first stored attachment of that message is later copied onto the other
                    // messages' attachment rows.
                    fromAttachment = DatabaseFactory.getAttachmentDatabase(context).getAttachmentsForMessage(recipientMessagePair.second).first()
                    fromAttachmentIdMessageId = recipientMessagePair.second
                    attachments = attachmentPointers
                    break
                }
            }
        }

        // The prefix entry gets no message. Each recipient gets two data messages built from its
        // own row, and they differ only in the withBroadcast flag. Every recipient shares the same
        // attachment pointers.
        val messages = recipientMessagePairList.pairList.filter { it.first != "broadcast_id_prefix__" }.map {
            BroadcastJobPushMessageModel(
                getPushAddress(Address.fromSerialized(it.first)),
                getSignalServiceDataMessage(it.second, attachments, false),
                getSignalServiceDataMessage(it.second, attachments, true)
            )
        }

        var messageResponses: List<MessageResponse>? = null
        var encapsulatedExceptions: EncapsulatedExceptions? = null

        // Only EncapsulatedExceptions feed per-recipient failure marking. An IOException makes
        // the job retry later. Any other exception is just logged and the job continues.
        try {
            messageResponses = messageSender.sendBroadcastMessage(
                messages,
                SignalServiceMessageSender.MessageType.message,
                SignalServiceMessageSender.EncryptionMode.FULL
            )
        } catch (e: EncapsulatedExceptions) {
            encapsulatedExceptions = e
        } catch (e: IOException) {
            Log.e("PushBroadcastMessageSendJob", e)
            throw RetryLaterException(e)
        } catch (e: Exception) {
            Log.e("PushBroadcastMessageSendJob", e)
        }

        // EncapsulatedExceptions take precedence. If a generic exception was caught, both values
        // stay null, and no row is marked sent or failed.
        if (encapsulatedExceptions != null) {
            handleExceptions(encapsulatedExceptions)
        } else if (messageResponses != null) {
            processMessageResponses(messageResponses)
        }

        // Runs whether or not the send succeeded. If no pointers were found,
        // fromAttachmentIdMessageId is still -1, and no entry is skipped by the id check.
        if (isMms) {
            // Compares addresses, not ids. Example: for pairs (prefix,10),(A,11),(B,12), only the
            // update for B passes true.
            val lastAddressMessagePair = recipientMessagePairList.pairList.last().first
            for (recipientMessagePair in recipientMessagePairList.pairList) {
                if (fromAttachmentIdMessageId == recipientMessagePair.second) {
                    continue
                }
                val attachmentsForMessage = DatabaseFactory.getAttachmentDatabase(context)
                    .getAttachmentsForMessage(recipientMessagePair.second)
                if (attachmentsForMessage.isEmpty()) {
                    continue
                }
                // Errors are caught per message, so one failing update does not stop the rest.
                try {
                    DatabaseFactory.getAttachmentDatabase(context).updateAttachmentData(
                        attachmentsForMessage.first(),
                        recipientMessagePair.first == lastAddressMessagePair
                    )
                } catch (e: MmsException) {
                    Log.e("PushBroadcastMessageSendJob", e)
                }
            }
            // This loop includes the source message and the prefix entry. Messages without a
            // stored attachment are skipped.
            for (recipientMessagePair in recipientMessagePairList.pairList) {
                val attachmentsForMessage =
                    DatabaseFactory.getAttachmentDatabase(context).getAttachmentsForMessage(recipientMessagePair.second)
                if (attachmentsForMessage.isEmpty()) {
                    continue
                }
                // The !! throws if the attachment row listed for the message can no longer be
                // loaded. The transfer state is set to 0 for each entry that has an attachment.
                val databaseAttachment = DatabaseFactory.getAttachmentDatabase(context)
                    .getAttachment(attachmentsForMessage.first().attachmentId)
                DatabaseFactory.getAttachmentDatabase(context)
                    .setTransferState(recipientMessagePair.second, databaseAttachment!!, 0)
                // When a source attachment was found, each row is updated from it, including the
                // source message's own row.
                if (fromAttachment != null) {
                    DatabaseFactory.getAttachmentDatabase(context)
                        .updateAttachmentAfterUpload(attachmentsForMessage.first().attachmentId, fromAttachment)
                }
            }
        }
        // List info is sent after every delivery attempt that is not put off for a retry. Jobs
        // built by the first enqueue always send UPDATE.
        sendSyncInfo()
    }

    /**
     * Each failure list is matched to a message id by comparing e164 numbers with pair addresses,
     * and the message is marked failed. The first { } call throws NoSuchElementException if no
     * pair has that address. Successful responses carried in the exception are handled after all
     * failures are marked.
     */
    fun handleExceptions(encapsulatedExceptions: EncapsulatedExceptions) {
        if (encapsulatedExceptions.untrustedIdentityExceptions?.isNotEmpty() == true) {
            for (untrustedIdentityException in encapsulatedExceptions.untrustedIdentityExceptions) {
                if (isMms) {
                    val mmsDatabase = DatabaseFactory.getMmsDatabase(context)
                    // The MMS or SMS table is chosen per exception. Each exception marks only the
                    // first pair with that address.
                    mmsDatabase.markAsSentFailed(recipientMessagePairList.pairList.first { it.first == untrustedIdentityException.e164Number }.second)
                } else {
                    DatabaseFactory.getSmsDatabase(context)
                        .markAsSentFailed(recipientMessagePairList.pairList.first { it.first == untrustedIdentityException.e164Number }.second)
                }
            }
        }

        if (encapsulatedExceptions.unregisteredUserExceptions?.isNotEmpty() == true) {
            for (unregisteredUserException in encapsulatedExceptions.unregisteredUserExceptions) {
                if (isMms) {
                    val mmsDatabase = DatabaseFactory.getMmsDatabase(context)
                    mmsDatabase.markAsSentFailed(recipientMessagePairList.pairList.first { it.first == unregisteredUserException.e164Number }.second)
                } else {
                    DatabaseFactory.getSmsDatabase(context)
                        .markAsSentFailed(recipientMessagePairList.pairList.first { it.first == unregisteredUserException.e164Number }.second)
                }
            }
        }

        if (encapsulatedExceptions.networkExceptions?.isNotEmpty() == true) {
            for (networkException in encapsulatedExceptions.networkExceptions) {
                if (isMms) {
                    val mmsDatabase = DatabaseFactory.getMmsDatabase(context)
                    mmsDatabase.markAsSentFailed(recipientMessagePairList.pairList.first { it.first == networkException.e164number }.second)
                } else {
                    DatabaseFactory.getSmsDatabase(context)
                        .markAsSentFailed(recipientMessagePairList.pairList.first { it.first == networkException.e164number }.second)
                }
            }
        }

        if (encapsulatedExceptions.authorizationFailedExceptions?.isNotEmpty() == true) {
            for (authorizationFailedException in encapsulatedExceptions.authorizationFailedExceptions) {
                if (isMms) {
                    val mmsDatabase = DatabaseFactory.getMmsDatabase(context)
                    mmsDatabase.markAsSentFailed(recipientMessagePairList.pairList.first { it.first == authorizationFailedException.e164number }.second)
                } else {
                    DatabaseFactory.getSmsDatabase(context)
                        .markAsSentFailed(recipientMessagePairList.pairList.first { it.first == authorizationFailedException.e164number }.second)
                }
            }
        }

        // Partial success reaches the same marking path as a full success.
        if (encapsulatedExceptions.messageResponses?.isNotEmpty() == true) {
            processMessageResponses(encapsulatedExceptions.messageResponses)
        }
    }

    /**
     * Each response's destination is matched to the first pair with the same address. Responses
     * with no match are ignored, and when addresses repeat, only the first pair is marked.
     */
    fun processMessageResponses(messageResponses: List<MessageResponse>) {
        for (response in messageResponses) {
            val messageIdValue = recipientMessagePairList.pairList.firstOrNull { it.first == response.destination }
            if (isMms) {
                if (messageIdValue != null) {
                    DatabaseFactory.getMmsDatabase(context).markAsSent(messageIdValue.second, true)
                }
            } else {
                if (messageIdValue != null) {
                    DatabaseFactory.getSmsDatabase(context).markAsSent(messageIdValue.second, true)
                }
            }
        }
        // The prefix entry is marked sent whenever this method runs, even if only some recipients
        // were delivered. Example: pairs (prefix,10),(A,11),(B,12) with a response only for A mark
        // 11 and 10 as sent.
        if (isMms) {
            val messageIdValue = recipientMessagePairList.pairList.firstOrNull { it.first == "broadcast_id_prefix__" }
            if (messageIdValue != null) {
                DatabaseFactory.getMmsDatabase(context).markAsSent(messageIdValue.second, true)
            }
        } else {
            val messageIdValue = recipientMessagePairList.pairList.firstOrNull { it.first == "broadcast_id_prefix__" }
            if (messageIdValue != null) {
                DatabaseFactory.getSmsDatabase(context).markAsSent(messageIdValue.second, true)
            }
        }
    }

    /**
     * For MMS, the message is built from the stored outgoing media row. For SMS, only the
     * timestamp, body, dangerous URLs and broadcast flag are set, and the attachments argument is
     * not used.
     */
    @Throws(NoSuchMessageException::class, MmsException::class)
    fun getSignalServiceDataMessage(messageId: Long, attachments: List<SignalServiceAttachment>, isBroadcastSyncMessage: Boolean): SignalServiceDataMessage {
        if (isMms) {
            // The !! throws NullPointerException if the lookup returns null.
            val mediaMessage = DatabaseFactory.getMmsDatabase(context).getOutgoingMessage(messageId)!!
            val linkPreviews = getLinkFor(mediaMessage)
            // Expiry is stored in milliseconds and sent in seconds, so 86400000 becomes 86400. The
            // link preview is dropped whenever the message has dangerous URLs.
            val dataMessage = SignalServiceDataMessage.newBuilder()
                .withTimestamp(mediaMessage.sentTimeMillis)
                .withAttachments(attachments)
                .withBody(mediaMessage.body)
                .withExpiration((mediaMessage.expiresIn / 1000).toInt())
                .asExpirationUpdate(mediaMessage.isExpirationUpdate)
                .asScreenshotTakenMessage(mediaMessage.isScreenshotTaken)
                .withDangerousUrls(mediaMessage.dangerousUrls)
                .withLinkPreview(if (mediaMessage.dangerousUrls.isNullOrEmpty()) linkPreviews.orNull() else null)
                .withContacts(mediaMessage.sharedContacts)
                .withLocation(mediaMessage.sharedLocation)
                .withBroadcast(isBroadcastSyncMessage)
                .build()
            return dataMessage
        } else {
            val outgoingMessage = DatabaseFactory.getSmsDatabase(context).getMessage(messageId)
            val dataMessage = SignalServiceDataMessage.newBuilder()
                .withTimestamp(outgoingMessage.dateSent)
                .withBody(outgoingMessage.body)
                .withDangerousUrls(outgoingMessage.dangerousUrls)
                .withBroadcast(isBroadcastSyncMessage)
                .build()
            return dataMessage
        }
    }

    /**
     * Nothing is marked failed or cleaned up when the job gives up.
     */
    override fun onFailure() {
    }

    /**
     * Sends the broadcast's id, title, members and action as JSON bytes through sendBroadcastInfo.
     * It reads the broadcast row at send time, so the current membership is sent.
     */
    @Throws(IOException::class)
    fun sendSyncInfo() {
        val messageSender = ApplicationDependencies.getSignalServiceMessageSender()
        // The action is sent as the enum's ordinal, so reordering BroadcastListInfoActionType
        // changes the value sent.
        val actionType = if (isSyncUpdate) BroadcastListInfoActionType.UPDATE.ordinal else BroadcastListInfoActionType.DELETE.ordinal
        val broadcastInfo = DatabaseFactory.getBroadcastDatabase(context).getBroadcast(broadcastId)
        // A missing broadcast still sends info, with the unnamed-list title and no members.
        val broadcastTitle = broadcastInfo?.title ?: context.getString(R.string.Broadcast_unnamed_list)
        // Members are stored as one comma-separated string. They are parsed, serialized again and
        // stripped of the prefix entry. A missing broadcast yields null, which orEmpty turns into
        // an empty list.
        val broadcastMembers = broadcastInfo?.let { broadcast ->
            Address.fromSerializedList(broadcast.members, ',').map { it.serialize() }.filter { it != "broadcast_id_prefix__" }
        }
        messageSender.sendBroadcastInfo(
          JsonUtils.toJson(
            BroadcastListDto(
              broadcastId,
              broadcastTitle,
              broadcastMembers.orEmpty(),
              actionType
            )
          ).encodeToByteArray()
        )
    }

    /**
     * Reverses serialize. The !! calls throw if either string key is missing from the Data.
     */
    class Factory : Job.Factory<PushBroadcastMessageSendJob> {
        override fun create(
            parameters: Parameters,
            data: Data
        ): PushBroadcastMessageSendJob {
            return PushBroadcastMessageSendJob(
                parameters,
                data.getString("key_broadcast_id")!!,
                Json.decodeFromString(AddressMessageIdPair.serializer(), data.getString("key_recipient_message_id_list")!!),
                data.getBoolean("key_is_mms"),
                data.getBoolean("key_is_sync_update")
            )
        }
    }
}
