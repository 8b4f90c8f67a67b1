/*
 * Builds an UPDATE group context from the recipient's group address, wraps it in an outgoing group
 * media message and writes it to the MMS outbox of the given thread. It then marks that row as
 * sent. The insert must come first, because markAsSent needs the message id it returns.
 */
package org.velreno.securesms.storagemanagement

import com.google.protobuf.ByteString
import java.io.IOException
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.logging.Log
import org.velreno.securesms.mms.MmsException
import org.velreno.securesms.mms.OutgoingGroupMediaMessage
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.GroupUtil
import org.whispersystems.signalservice.internal.push.SignalServiceProtos

// Stores a group update in the thread as an outgoing message that is already marked as sent.
internal fun StorageDetailsRepository.insertGroupUpdatePlaceholder(recipient: Recipient?, threadId: Long) {
    // With a null recipient nothing is inserted and the thread is left as it was.
    if (recipient == null) {
        return
    }

    try {
        val groupId = recipient.address.toGroupString()
        val expirationStartedAt = System.currentTimeMillis()
        // The group string is decoded back to raw id bytes for the protobuf group context.
        val groupContext = SignalServiceProtos.GroupContext.newBuilder()
            .setId(ByteString.copyFrom(GroupUtil.getDecodedId(groupId)))
            .setType(SignalServiceProtos.GroupContext.Type.UPDATE)
            .build()
        val outboundMessage = OutgoingGroupMediaMessage(
            recipient,
            groupContext,
            null,
            expirationStartedAt,
            0,
            null,
            null
        )
        val messageId = DatabaseFactory.getMmsDatabase(context)
            .insertMessageOutbox(null, outboundMessage, threadId, null)
        DatabaseFactory.getMmsDatabase(context).markAsSent(messageId, true)
    } catch (e: IOException) {
        // Failures are only logged as warnings, so the caller gets no sign that nothing was
        // stored.
        Log.w("StorageDetailsRepository", e)
    } catch (e: MmsException) {
        Log.w("StorageDetailsRepository", e)
    }
}
