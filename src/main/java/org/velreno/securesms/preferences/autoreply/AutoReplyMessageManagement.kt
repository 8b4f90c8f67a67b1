/*
 * Decrypts an auto-reply payload into an `AutoReplyOperationDTO` and saves it as a message in the
 * local SMS tables. When the payload's source equals this account's own number, it is stored as a
 * message this account sent to `destination`. In that case the row is built from an outbox sync
 * record, flagged with `auto_reply_message`, ordered within its thread and marked sent. Any other
 * source is stored as an incoming encrypted message from that source, and conversation listeners
 * are then notified. If decryption fails, nothing is stored.
 */
package org.velreno.securesms.preferences.autoreply

import android.content.ContentValues
import android.content.Context

import org.velreno.securesms.IncomingMessageComponets.IncomingDataMessage
import org.velreno.securesms.IncomingMessageComponets.IncomingSyncMessage
import org.velreno.securesms.crypto.SymmetricCipher
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.MmsSmsColumns
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.IncomingEncryptedMessage
import org.velreno.securesms.sms.IncomingTextMessage
import org.velreno.securesms.sms.OutgoingEncryptedMessage
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.logging.Log
import org.whispersystems.libsignal.util.guava.Optional

object AutoReplyMessageManagement {

    private const val TAG = "AutoReplyMessageManagement"

    fun handleAutoReplyMessage(
        content: ByteArray,
        context: Context,
        sentTimestamp: Long
    ) {
        val smsDatabase = DatabaseFactory.getSmsDatabase(context)
        val threadDatabase = DatabaseFactory.getThreadDatabase(context)

        // Null when decryption or JSON parsing throws; the whole handler then does nothing.
        val autoReplyOperation =  getDecryptedAutoReplyDTO(content)
        if (autoReplyOperation != null) {
            // This comparison alone picks the direction: payloads from the local number are
            // treated as sent, all others as received.
            if (autoReplyOperation.source == TextSecurePreferences.getLocalNumber(context)) {
                val recipientOfSentMessage = Recipient.from(
                    context, Address.fromExternal(context, autoReplyOperation.destination), false
                )
                // The stored expiration is scaled by 1000 below, so a value of 30 becomes 30000.
                val expiresIn =
                    DatabaseFactory.getRecipientDatabase(context).getExpiration(autoReplyOperation.destination)
                val message = OutgoingEncryptedMessage(
                    recipientOfSentMessage, autoReplyOperation.message, expiresIn * 1000L, null, false, false
                )
                val threadId = threadDatabase.getThreadIdFor(recipientOfSentMessage)
                // The returned Optional's value is read below as an `IncomingSyncMessage` wrapping
                // a text message, whose column values seed the inserted row.
                val syncMessageId = smsDatabase.getMessageOutbox(
                    threadId, message, sentTimestamp, -1, System.currentTimeMillis(), -1, -1
                )
                // One more than the thread's current count; the same number is given to the insert
                // and then written back to the thread, so current 7 gives the message 8 and the
                // thread 8.
                val orderCount = DatabaseFactory.getThreadDatabase(context).getOrderCount(threadId) + 1
                val db = DatabaseFactory.getWritableDatabase(context)
                val contentValues = ContentValues()
                contentValues.putAll(
                    ((syncMessageId.get() as IncomingSyncMessage)
                        .textMessage
                        .get() as IncomingDataMessage.TextMessage)
                        .values
                )
                // Added after `putAll` so this flag is set on the stored row whatever the copied
                // values hold.
                contentValues.put("auto_reply_message", 1)

                val resultId = smsDatabase.insertIncomingMessage(db, recipientOfSentMessage, contentValues, orderCount, -1)

                DatabaseFactory.getThreadDatabase(context).setOrderCount(db, threadId, orderCount)

                DatabaseFactory.getThreadDatabase(context).setLastSeenAndHasSent(db, threadId, false, true)
                // Uses the row id returned by the insert above, so this must follow it.
                smsDatabase.markAsSent(db, resultId, true)
            } else {
                // The incoming branch looks up expiration by `source`, since the sender is the
                // conversation partner here.
                val expiresIn = DatabaseFactory.getRecipientDatabase(context).getExpiration(autoReplyOperation.source)
                val textMessage = handleTextMessageForAutoReply(
                    Address.fromSerialized(autoReplyOperation.source!!),
                    sentTimestamp,
                    autoReplyOperation.message!!,
                    System.currentTimeMillis(),
                    expiresIn * 1000L,
                )
                // Returns an Optional; listeners are notified only when a row was actually
                // inserted.
                val insertResult = smsDatabase.insertMessageInbox(
                    null,
                    IncomingEncryptedMessage(textMessage, autoReplyOperation.message),
                    MmsSmsColumns.Types.getIncomingEncryptedMessageType(),
                    -1,
                    true,
                    false,
                    true
                )
                if (insertResult.isPresent) {
                    threadDatabase.notifyConversationListeners(insertResult.get().threadId)
                    // Forces the conversation list to refresh as well as the single thread.
                    ApplicationDependencies.getDatabaseObserver().notifyConversationListForce()
                }
            }
        }
    }

    /**
     * Wraps the auto-reply fields in an `IncomingTextMessage`; all other constructor arguments are
     * fixed, including an absent Optional.
     */
    fun handleTextMessageForAutoReply(
        author: Address,
        sentAtMillis: Long,
        message: String,
        receivedAtMillis: Long,
        expiresIn: Long
    ): IncomingTextMessage {
        return IncomingTextMessage(
            author, 1, sentAtMillis, message, Optional.absent(),
            expiresIn, "", receivedAtMillis, false, false
        )
    }

    /**
     * Decrypts, then parses the result as JSON into the DTO; any exception from either step is
     * logged and reported, and null is returned.
     */
    fun getDecryptedAutoReplyDTO(encrypted: ByteArray): AutoReplyOperationDTO? {
        return try {
            JsonUtils.fromJson(
                SymmetricCipher().decryptData(
                    encrypted,
                    null,
                    null,
                    1
                ),
                AutoReplyOperationDTO::class.java
            )
        } catch (e: Exception) {
            Log.e(TAG, "An exception occurred while dto decryption.", e);
            ExceptionHandlerUtil.captureException(e)
            return null
        }
    }
}
