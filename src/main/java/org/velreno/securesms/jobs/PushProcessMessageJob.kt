/*
 * Stores what the receive path decrypted. Group and channel updates go to their managers in one
 * transaction, pins to the pinned message manager, call messages to the call manager, PTT
 * messages to the PTT processors, bot messages to the master bot, broadcast list syncs to the
 * broadcast manager, automatic replies to their manager, exam and poll (task) operations to their
 * managers and a new device's sealed link to the manual link receiver; what this account sent from
 * another device is stored as sent; any other data message is stored as a text or media message
 * (its attachments queued for download, the links the sender flagged kept) in the conversation it
 * belongs to (its group or channel, else its sender) and notified. Receipts raise the delivery
 * count of the messages they name.
 */
package org.velreno.securesms.jobs

import android.content.Context
import org.prisanex.call.CallManager
import org.prisanex.call.network.model.AcceptedMessageDTO
import org.prisanex.call.network.model.BusyMessageDTO
import org.prisanex.call.network.model.CallFinishedMessageDTO
import org.prisanex.call.network.model.CreateMessageDTO
import org.prisanex.call.network.model.SyncCallFinishedMessageDTO
import org.velreno.securesms.IncomingMessageComponets.IncomingDataMessage
import org.velreno.securesms.IncomingMessageComponets.IncomingMessage
import org.velreno.securesms.IncomingMessageComponets.IncomingSignalServiceMessage
import org.velreno.securesms.attachments.PointerAttachment
import org.velreno.securesms.bots.MasterBotMessageManagement
import org.velreno.securesms.broadcastMessaging.BroadcastMessageManager
import org.velreno.securesms.call.CallDatabaseProviderImpl
import org.velreno.securesms.call.CallNotificationProviderImpl
import org.velreno.securesms.call.CallPreferencesProviderImpl
import org.velreno.securesms.call.RecipientProviderImpl
import org.velreno.securesms.call.encryption.CallV3EncryptionProvider
import org.velreno.securesms.channel.ChannelManager
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.MessagingDatabase
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.exam.ExamMessageManager
import org.velreno.securesms.groupsv2.GroupManagerV2
import org.velreno.securesms.logging.Log
import org.velreno.securesms.maliciouslink.DangerousUrls
import org.velreno.securesms.mms.IncomingMediaMessage
import org.velreno.securesms.mms.OutgoingMediaMessage
import org.velreno.securesms.mms.OutgoingSecureMediaMessage
import org.velreno.securesms.notifications.MessageNotifier
import org.velreno.securesms.pinnedmessage.PinnedMessageManager
import org.velreno.securesms.poll.PollMessageManager
import org.velreno.securesms.preferences.autoreply.AutoReplyMessageManagement
import org.velreno.securesms.ptt.network.PTTIncomingMessageProcessor
import org.velreno.securesms.qr.ManualLinkDeviceManagement
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.IncomingEncryptedMessage
import org.velreno.securesms.sms.OutgoingEncryptedMessage
import org.velreno.securesms.sms.IncomingTextMessage
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.util.guava.Optional
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope
import org.whispersystems.signalservice.api.messages.SignalServiceGroup
import org.whispersystems.signalservice.api.messages.calls.SignalServiceCallMessage

/**
 * Not a JobManager job: a plain class holding a Context, whose process and receipt methods callers
 * invoke directly.
 */
class PushProcessMessageJob(private val context: Context) {

    companion object {
        private const val TAG = "PushProcessMessageJob"
    }

    /**
     * Each message is handled in its own try, so one that throws is logged with its envelope type
     * and the rest are still stored. Thread ids are gathered in a LinkedHashSet and notified once
     * each after the loop: three messages into thread 12 and one into 15 give two
     * updateNotification calls, 12 then 15.
     */
    fun process(messages: List<IncomingSignalServiceMessage>) {
        val threads = LinkedHashSet<Long>()
        for (message in messages) {
            try {
                val threadId = handle(message)
                // handle returns -1 for anything that needs no notification (receipts, calls,
                // control messages, inserts with no result), and -1 is filtered out here.
                if (threadId > 0) threads.add(threadId)
            } catch (e: Exception) {
                Log.w(TAG, "Message of type ${message.envelope.type} could not be stored", e)
            }
        }
        threads.forEach { MessageNotifier.updateNotification(context, it) }
    }

    /** The receipts among the messages, one list per group (one-to-one receipts share the "" key). */
    fun processReceiptMessage(messages: List<IncomingSignalServiceMessage>): List<Pair<List<IncomingSignalServiceMessage>, String>> =
        messages.filter { isReceipt(it.envelope) }
            .groupBy { it.envelope.groupId.orEmpty() }
            .map { (groupId, receipts) -> Pair(receipts, groupId) }

    /** Each receipt names the sent message by its timestamp; the receipt's sender is the one who got or read it. */
    fun handleReceiptMessageMulti(database: net.sqlcipher.database.SQLiteDatabase?, receipts: List<IncomingSignalServiceMessage>) {
        // A null database falls back to the writable one; passing a database lets the caller run
        // the increments inside its own transaction.
        val mmsSms = DatabaseFactory.getMmsSmsDatabase(context)
        val db = database ?: DatabaseFactory.getWritableDatabase(context)
        for (receipt in receipts) {
            val envelope = receipt.envelope
            // The key is the receipt's sender address and its timestamp, which is the timestamp of
            // the message being acknowledged.
            val id = MessagingDatabase.SyncMessageId(Address.fromExternal(context, envelope.source), envelope.timestamp)
            // Read receipts raise the read count; plain and group receipts raise the delivery
            // count. The server timestamp goes along with either.
            if (envelope.isReadReceipt) mmsSms.incrementReadReceiptCount(db, id, envelope.serverTimestamp)
            else mmsSms.incrementDeliveryReceiptCount(db, id, envelope.serverTimestamp)
        }
    }

    /**
     * The three envelope kinds counted as receipts, both here and in processReceiptMessage.
     */
    private fun isReceipt(envelope: SignalServiceEnvelope) = envelope.isReceipt || envelope.isReadReceipt || envelope.isGroupV2ReceiptType

    /**
     * The checks run in order and the first match wins. Receipts and the bot, broadcast list,
     * auto-reply, exam, poll and link kinds are decided from the envelope alone, before decrypted
     * content is asked for, and all return -1, so they raise no notification.
     */
    private fun handle(message: IncomingSignalServiceMessage): Long {
        val envelope = message.envelope
        if (isReceipt(envelope)) {
            handleReceiptMessageMulti(null, listOf(message))
            return -1
        }
        if (envelope.isBotMessage) {
            // A bot envelope with null content returns -1 without handling; otherwise its bytes
            // are read as a UTF-8 string.
            MasterBotMessageManagement.getInstance(context).handleBotMessage(String(envelope.content ?: return -1), envelope.timestamp, context, envelope.serverTimestamp)
            return -1
        }
        if (envelope.isSyncBroadcastListMessage) {
            BroadcastMessageManager.handleSyncBroadcastList(envelope, context)
            return -1
        }
        if (envelope.isAutoReplyMessage) {
            // Null content returns -1 and the auto-reply is not handled.
            AutoReplyMessageManagement.handleAutoReplyMessage(envelope.content ?: return -1, context, envelope.timestamp)
            return -1
        }
        if (envelope.isExamUpdateMessage || envelope.isSyncExamUpdateMessage || envelope.isPollUpdateMessage || envelope.isSyncPollUpdateMessage ||
            envelope.isLinkDeviceMessage) {
            handlePlainMessage(envelope)
            return -1
        }
        // Without decrypted content nothing more can be read, so the message is dropped with -1.
        val content = message.content ?: return -1
        // Call messages are checked before data messages and are not stored as messages here.
        if (content.callMessage.isPresent) {
            handleCallMessage(envelope, content.callMessage.get())
            return -1
        }
        // Content with neither a call nor a data message returns -1.
        val dataMessage = content.dataMessage.orNull() ?: return -1
        // A sender already resolved on the message is used; otherwise one is looked up from the
        // envelope's source address.
        val source = message.source ?: Recipient.from(context, Address.fromExternal(context, envelope.source), false)

        // Branch order decides where a message goes: a sync transcript with attachments is stored
        // as sent by handleSentTranscript, not by handleMediaMessage, because it is checked first.
        // An expiration update with no body or attachments still goes to handleMediaMessage, and a
        // data message with no body, attachments or special kind returns -1.
        return when {
            envelope.isGroupV2Update || envelope.isGroupV2SyncUpdate || envelope.isChannelUpdateMessage || envelope.isSyncChannelUpdateMessage ->
                handleGroupUpdate(envelope, source, dataMessage)
            // Pins and PTT messages are handled but return -1, so they raise no notification.
            envelope.isPinMessage -> {
                handlePinMessage(envelope, dataMessage)
                -1
            }
            envelope.isPTTUpdate || envelope.isSpeaking || envelope.isPTTAlert -> {
                handlePTTMessage(envelope, source, dataMessage)
                -1
            }
            // A sync destination, a group sync or a channel sync each count as a transcript; the
            // destination is null when the content carries none.
            content.syncDestination.isPresent || envelope.isGroupV2SyncMessage || envelope.isSyncChannelMessage ->
                handleSentTranscript(envelope, content.syncDestination.orNull(), dataMessage)
            dataMessage.isExpirationUpdate -> handleMediaMessage(envelope, dataMessage)
            dataMessage.attachments.isPresent && dataMessage.attachments.get().isNotEmpty() -> handleMediaMessage(envelope, dataMessage)
            dataMessage.body.isPresent -> handleTextMessage(envelope, dataMessage)
            else -> -1
        }
    }

    /** Exam and poll (task) operations and a new device's sealed link come as they were sent, undecrypted. */
    private fun handlePlainMessage(envelope: SignalServiceEnvelope) {
        // The kind checks are exclusive and run in this order; anything else reaching here is a
        // link-device message, whose content is read as a UTF-8 string, and null content returns
        // without handling.
        when {
            envelope.isExamUpdateMessage -> ExamMessageManager.handleExamUpdateMessage(context, envelope)
            envelope.isSyncExamUpdateMessage -> ExamMessageManager.handleSyncExamUpdateMessage(context, envelope)
            envelope.isPollUpdateMessage -> PollMessageManager.handlePollUpdateMessages(context, envelope)
            envelope.isSyncPollUpdateMessage -> PollMessageManager.handleSyncPollUpdateMessage(context, envelope)
            else -> ManualLinkDeviceManagement.getInstance().onLinkDeviceMessage(String(envelope.content ?: return))
        }
    }

    private fun handlePTTMessage(envelope: SignalServiceEnvelope, source: Recipient, dataMessage: SignalServiceDataMessage) {
        // The envelope and data message are wrapped as a PTT channel message, the form all three
        // processor calls take.
        val incoming = IncomingMessage(source, Optional.of(IncomingDataMessage.forPTTMessage(Optional.of(IncomingDataMessage.PTTChannelMessage(envelope, dataMessage)))))
        val processor = PTTIncomingMessageProcessor()
        // Update and speaking kinds have their own calls; anything else, the alert kind here, goes
        // to processAlertMessage.
        when {
            envelope.isPTTUpdate -> processor.processUpdateMessage(context, incoming, source)
            envelope.isSpeaking -> processor.processSpeakingMessage(context, incoming)
            else -> processor.processAlertMessage(context, incoming)
        }
    }

    /** A group, channel or person the message belongs to: its group when it has one, else the given address. */
    private fun groupOf(envelope: SignalServiceEnvelope, dataMessage: SignalServiceDataMessage): Optional<SignalServiceGroup> =
        if (envelope.hasGroupId()) {
            // The id counts as a channel when the envelope is of a channel type or is a
            // SYNC_CHANNEL_MESSAGE; the envelope's id is extended with that flag, decoded, and
            // kept with the same flag in the group.
            val isChannel = envelope.isChannelTypes || envelope.type == SignalServiceEnvelope.SYNC_CHANNEL_MESSAGE
            Optional.of(SignalServiceGroup(GroupUtil.getDecodedId(GroupUtil.getExtendedId(envelope.groupId, isChannel)), isChannel))
        } else {
            // Without a group id on the envelope the data message's own group info is used; when
            // that is absent too, the message is one-to-one.
            dataMessage.groupInfo
        }

    /** A media message: stored with its attachments as pointers, whose downloads are queued. */
    private fun handleMediaMessage(envelope: SignalServiceEnvelope, dataMessage: SignalServiceDataMessage): Long {
        // expiresInSeconds × 1000L is computed in Long, so large values do not overflow: 3,000,000
        // seconds gives 3,000,000,000 ms, past the Int range. The source address comes from the
        // envelope, not the resolved sender.
        val media = IncomingMediaMessage(Address.fromExternal(context, envelope.source), dataMessage.timestamp, -1, dataMessage.expiresInSeconds * 1000L,
                                         dataMessage.isExpirationUpdate, false, Optional.absent(), dataMessage.body, groupOf(envelope, dataMessage),
                                         dataMessage.attachments, Optional.absent(), Optional.absent(), Optional.absent(), null, Optional.absent(),
                                         Optional.absent(), envelope.serverTimestamp, dataMessage.isFormattedText, false)
        // Set before the insert so the flagged links are stored with the message.
        media.dangerousUrls = dangerousUrlsOf(dataMessage)
        val mms = DatabaseFactory.getMmsDatabase(context)
        // An absent result stores nothing and queues no download; the -1 keeps it out of the
        // notifications.
        val result = mms.insertSecureDecryptedMessageInbox(null, media, -1)
        if (!result.isPresent) return -1
        // One AttachmentDownloadJob is queued per attachment row of the stored message, read back
        // from the attachment database after the insert so the new attachment ids are known.
        for (attachment in DatabaseFactory.getAttachmentDatabase(context).getAttachmentsForMessage(result.get().messageId)) {
            ApplicationDependencies.getJobManager().add(AttachmentDownloadJob(result.get().messageId, attachment.attachmentId, false))
        }
        return result.get().threadId
    }

    /**
     * A message this account sent from another of its devices: stored as sent in the conversation
     * it went to (its group or channel, else destination).
     */
    private fun handleSentTranscript(envelope: SignalServiceEnvelope, destination: String?, dataMessage: SignalServiceDataMessage): Long {
        // A group or channel takes precedence over the transcript's destination; with neither, a
        // null destination drops the message with -1.
        val group = groupOf(envelope, dataMessage)
        // The group id is encoded back with its channel flag to form the conversation address.
        val address = if (group.isPresent) Address.fromSerialized(GroupUtil.getEncodedIdChannelOrGroup(group.get().groupId, group.get().isChannel))
                      else Address.fromExternal(context, destination ?: return -1)
        val recipient = Recipient.from(context, address, false)
        val threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient)
        // An absent body becomes "", which the branches below treat as no text.
        val body = dataMessage.body.or("")
        val expiresIn = dataMessage.expiresInSeconds * 1000L

        // Attachments make it an MMS row, marked sent at once since it already left the other
        // device, with downloads queued as for incoming media; text alone makes an SMS row; with
        // neither, such as an expiration-only transcript, nothing is stored.
        if (dataMessage.attachments.isPresent && dataMessage.attachments.get().isNotEmpty()) {
            val mms = DatabaseFactory.getMmsDatabase(context)
            val attachments = PointerAttachment.forPointers(dataMessage.attachments)
            val messageId = mms.insertMessageOutbox(null, OutgoingSecureMediaMessage(OutgoingMediaMessage(recipient, body, attachments, dataMessage.timestamp, -1, expiresIn, 2, null,
                                                     emptyList(), null, false, null, false, dataMessage.isFormattedText, 0, null, emptyList(), emptyList(), false,
                                                     envelope.serverTimestamp, dangerousUrlsOf(dataMessage), false)), threadId, null)
            mms.markAsSent(messageId, true)
            for (attachment in DatabaseFactory.getAttachmentDatabase(context).getAttachmentsForMessage(messageId)) {
                ApplicationDependencies.getJobManager().add(AttachmentDownloadJob(messageId, attachment.attachmentId, false))
            }
        } else if (body.isNotEmpty()) {
            val sms = DatabaseFactory.getSmsDatabase(context)
            val messageId = sms.insertMessageOutbox(null, threadId, OutgoingEncryptedMessage(recipient, body, expiresIn, dataMessage.isFormattedText),
                                                    dataMessage.timestamp, null, -1, envelope.serverTimestamp, false)
            sms.markAsSent(messageId, true)
        } else {
            return -1
        }
        // The thread id is returned so process updates that thread's notification too, even for a
        // message this account sent.
        return threadId
    }

    /**
     * All four managers write through the same database inside one transaction;
     * setTransactionSuccessful is reached only when the manager returns, so an exception rolls
     * every write back when endTransaction runs in finally.
     */
    private fun handleGroupUpdate(envelope: SignalServiceEnvelope, source: Recipient, dataMessage: SignalServiceDataMessage): Long {
        val incoming = IncomingMessage(source, Optional.of(IncomingDataMessage.forGroupMessage(Optional.of(IncomingDataMessage.GroupMessage(envelope, dataMessage)))))
        val db = DatabaseFactory.getWritableDatabase(context)
        db.beginTransaction()
        try {
            // The last branch is the channel sync update, the only remaining kind that handle
            // routes here.
            val messageId = when {
                envelope.isGroupV2Update -> GroupManagerV2.processIncomingUpdateMessage(context, incoming, db)
                envelope.isGroupV2SyncUpdate -> GroupManagerV2.processSyncUpdateMessage(context, incoming, db)
                envelope.isChannelUpdateMessage -> ChannelManager.processIncomingUpdateMessage(context, incoming, db)
                else -> ChannelManager.processSyncUpdateMessage(context, incoming, db)
            }
            db.setTransactionSuccessful()
            // A message id above 0 means something was stored, and the group's thread is looked up
            // while the transaction is still open; otherwise -1 keeps the update out of
            // notifications.
            return if (messageId > 0) threadOf(envelope) else -1
        } finally {
            db.endTransaction()
        }
    }

    private fun handlePinMessage(envelope: SignalServiceEnvelope, dataMessage: SignalServiceDataMessage) {
        // A message flagged as a pin but carrying no pin data is ignored.
        val pin = dataMessage.pinMessage.orNull() ?: return
        // The thread is the one with the envelope's source, so a pin is applied to the sender's
        // one-to-one conversation.
        val recipient = Recipient.from(context, Address.fromExternal(context, envelope.source), false)
        PinnedMessageManager().handleIndividualPinnedMessage(DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient), pin, context)
    }

    private fun handleTextMessage(envelope: SignalServiceEnvelope, dataMessage: SignalServiceDataMessage): Long {
        val group = groupOf(envelope, dataMessage)
        // body.get() relies on handle routing here only messages whose body is present.
        val body = dataMessage.body.get()
        // The text message carries the sender's device id, the group from groupOf and the expiry
        // in milliseconds.
        val textMessage = IncomingTextMessage(Address.fromExternal(context, envelope.source), envelope.sourceDevice, dataMessage.timestamp, body,
                                              group, dataMessage.expiresInSeconds * 1000L, null, envelope.serverTimestamp,
                                              dataMessage.isFormattedText, false)
        val encrypted = IncomingEncryptedMessage(textMessage, body).apply { dangerousUrls = dangerousUrlsOf(dataMessage) }
        val result = DatabaseFactory.getSmsDatabase(context).insertMessageInbox(encrypted)
        // An absent insert result returns -1, so no notification follows.
        return if (result.isPresent) result.get().threadId else -1
    }

    /** The links the sender's check flagged, kept with the stored message as a JSON list; null when none. */
    private fun dangerousUrlsOf(dataMessage: SignalServiceDataMessage): String? =
        if (dataMessage.dangerousUrls.isEmpty()) null else DangerousUrls.serialize(dataMessage.dangerousUrls)

    private fun handleCallMessage(envelope: SignalServiceEnvelope, callMessage: SignalServiceCallMessage) {
        // Fresh provider objects are passed to getInstance for every call message.
        val calls = CallManager.getInstance(context.applicationContext as android.app.Application, CallV3EncryptionProvider(), CallDatabaseProviderImpl(), RecipientProviderImpl(),
                                            CallNotificationProviderImpl(), CallPreferencesProviderImpl())
        // The local number is passed as self to the create and busy handlers.
        val self = TextSecurePreferences.getLocalNumber(context)
        // Types other than the five listed are only logged.
        when (callMessage.type) {
            // Each payload is decoded into the DTO class for its type and read with get(); an
            // absent payload throws, which process catches and logs. A create message also passes
            // whether it is a sync call message.
            SignalServiceCallMessage.Type.CREATE -> calls.handleCreateMessage(callMessage.getPayload(CreateMessageDTO::class.java).get(),
                                                                              0, envelope.isSyncCallMessage, self, true)
            SignalServiceCallMessage.Type.ACCEPTED -> calls.handleAcceptedMessage(callMessage.getPayload(AcceptedMessageDTO::class.java).get())
            SignalServiceCallMessage.Type.BUSY -> calls.handleBusyMessage(callMessage.getPayload(BusyMessageDTO::class.java).get(), envelope.source, self)
            SignalServiceCallMessage.Type.FINISHED -> calls.handleCallFinishedMessage(callMessage.getPayload(CallFinishedMessageDTO::class.java).get())
            SignalServiceCallMessage.Type.SYNC_FINISHED -> calls.handleSyncCallFinishedMessage(callMessage.getPayload(SyncCallFinishedMessageDTO::class.java).get())
            else -> Log.w(TAG, "Unknown call message")
        }
    }

    private fun threadOf(envelope: SignalServiceEnvelope): Long {
        // A missing group id gives -1; otherwise the id is extended with the channel flag and the
        // thread of that address is looked up.
        val groupId = GroupUtil.getExtendedId(envelope.groupId ?: return -1, envelope.isChannelTypes)
        return DatabaseFactory.getThreadDatabase(context).getThreadIdForAddress(Address.fromSerialized(groupId))
    }
}
