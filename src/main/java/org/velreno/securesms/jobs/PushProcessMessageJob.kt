/*
 * Stores what the receive path decrypted. Group and channel updates go to their managers in one
 * transaction, pins to the pinned message manager and call messages to the call manager; any other data message is stored as a text in the
 * conversation it belongs to (its group or channel, else its sender) and notified. Receipts raise
 * the delivery count of the messages they name.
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
import org.velreno.securesms.call.CallDatabaseProviderImpl
import org.velreno.securesms.call.CallNotificationProviderImpl
import org.velreno.securesms.call.CallPreferencesProviderImpl
import org.velreno.securesms.call.RecipientProviderImpl
import org.velreno.securesms.call.encryption.CallV3EncryptionProvider
import org.velreno.securesms.channel.ChannelManager
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.MessagingDatabase
import org.velreno.securesms.groupsv2.GroupManagerV2
import org.velreno.securesms.logging.Log
import org.velreno.securesms.notifications.MessageNotifier
import org.velreno.securesms.pinnedmessage.PinnedMessageManager
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.IncomingEncryptedMessage
import org.velreno.securesms.sms.IncomingTextMessage
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.util.guava.Optional
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope
import org.whispersystems.signalservice.api.messages.SignalServiceGroup
import org.whispersystems.signalservice.api.messages.calls.SignalServiceCallMessage

class PushProcessMessageJob(private val context: Context) {

    companion object {
        private const val TAG = "PushProcessMessageJob"
    }

    fun process(messages: List<IncomingSignalServiceMessage>) {
        val threads = LinkedHashSet<Long>()
        for (message in messages) {
            try {
                val threadId = handle(message)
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
        val mmsSms = DatabaseFactory.getMmsSmsDatabase(context)
        val db = database ?: DatabaseFactory.getWritableDatabase(context)
        for (receipt in receipts) {
            val envelope = receipt.envelope
            val id = MessagingDatabase.SyncMessageId(Address.fromExternal(context, envelope.source), envelope.timestamp)
            if (envelope.isReadReceipt) mmsSms.incrementReadReceiptCount(db, id, envelope.serverTimestamp)
            else mmsSms.incrementDeliveryReceiptCount(db, id, envelope.serverTimestamp)
        }
    }

    private fun isReceipt(envelope: SignalServiceEnvelope) = envelope.isReceipt || envelope.isReadReceipt || envelope.isGroupV2ReceiptType

    private fun handle(message: IncomingSignalServiceMessage): Long {
        val envelope = message.envelope
        if (isReceipt(envelope)) {
            handleReceiptMessageMulti(null, listOf(message))
            return -1
        }
        val content = message.content ?: return -1
        if (content.callMessage.isPresent) {
            handleCallMessage(envelope, content.callMessage.get())
            return -1
        }
        val dataMessage = content.dataMessage.orNull() ?: return -1
        val source = message.source ?: Recipient.from(context, Address.fromExternal(context, envelope.source), false)

        return when {
            envelope.isGroupV2Update || envelope.isGroupV2SyncUpdate || envelope.isChannelUpdateMessage || envelope.isSyncChannelUpdateMessage ->
                handleGroupUpdate(envelope, source, dataMessage)
            envelope.isPinMessage -> {
                handlePinMessage(envelope, dataMessage)
                -1
            }
            content.syncDestination.isPresent || envelope.isGroupV2SyncMessage || envelope.isSyncChannelMessage -> {
                Log.i(TAG, "A message our other device sent is not stored here.")
                -1
            }
            dataMessage.body.isPresent -> handleTextMessage(envelope, dataMessage)
            else -> -1
        }
    }

    private fun handleGroupUpdate(envelope: SignalServiceEnvelope, source: Recipient, dataMessage: SignalServiceDataMessage): Long {
        val incoming = IncomingMessage(source, Optional.of(IncomingDataMessage.forGroupMessage(Optional.of(IncomingDataMessage.GroupMessage(envelope, dataMessage)))))
        val db = DatabaseFactory.getWritableDatabase(context)
        db.beginTransaction()
        try {
            val messageId = when {
                envelope.isGroupV2Update -> GroupManagerV2.processIncomingUpdateMessage(context, incoming, db)
                envelope.isGroupV2SyncUpdate -> GroupManagerV2.processSyncUpdateMessage(context, incoming, db)
                envelope.isChannelUpdateMessage -> ChannelManager.processIncomingUpdateMessage(context, incoming, db)
                else -> ChannelManager.processSyncUpdateMessage(context, incoming, db)
            }
            db.setTransactionSuccessful()
            return if (messageId > 0) threadOf(envelope) else -1
        } finally {
            db.endTransaction()
        }
    }

    private fun handlePinMessage(envelope: SignalServiceEnvelope, dataMessage: SignalServiceDataMessage) {
        val pin = dataMessage.pinMessage.orNull() ?: return
        val recipient = Recipient.from(context, Address.fromExternal(context, envelope.source), false)
        PinnedMessageManager().handleIndividualPinnedMessage(DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient), pin, context)
    }

    private fun handleTextMessage(envelope: SignalServiceEnvelope, dataMessage: SignalServiceDataMessage): Long {
        val group: Optional<SignalServiceGroup> = if (envelope.hasGroupId()) {
            val isChannel = envelope.isChannelTypes
            Optional.of(SignalServiceGroup(GroupUtil.getDecodedId(GroupUtil.getExtendedId(envelope.groupId, isChannel)), isChannel))
        } else {
            dataMessage.groupInfo
        }
        val body = dataMessage.body.get()
        val textMessage = IncomingTextMessage(Address.fromExternal(context, envelope.source), envelope.sourceDevice, dataMessage.timestamp, body,
                                              group, dataMessage.expiresInSeconds * 1000L, null, envelope.serverTimestamp,
                                              dataMessage.isFormattedText, false)
        val result = DatabaseFactory.getSmsDatabase(context).insertMessageInbox(IncomingEncryptedMessage(textMessage, body))
        return if (result.isPresent) result.get().threadId else -1
    }

    private fun handleCallMessage(envelope: SignalServiceEnvelope, callMessage: SignalServiceCallMessage) {
        val calls = CallManager.getInstance(context.applicationContext as android.app.Application, CallV3EncryptionProvider(), CallDatabaseProviderImpl(), RecipientProviderImpl(),
                                            CallNotificationProviderImpl(), CallPreferencesProviderImpl())
        val self = TextSecurePreferences.getLocalNumber(context)
        when (callMessage.type) {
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
        val groupId = GroupUtil.getExtendedId(envelope.groupId ?: return -1, envelope.isChannelTypes)
        return DatabaseFactory.getThreadDatabase(context).getThreadIdForAddress(Address.fromSerialized(groupId))
    }
}
