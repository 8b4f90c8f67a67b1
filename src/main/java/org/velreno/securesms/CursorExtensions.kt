/*
 * Makes a copy of a message record that carries a new edit timestamp, rebuilding it field by field
 * from the source's getters. An MMS source always yields a MediaMmsMessageRecord, and any other
 * source yields an SmsMessageRecord. Each branch resets a few fields to fixed values instead of
 * copying them, and the two branches don't reset the same set. Callers should not expect the copy
 * to equal the source in every field except editTimestamp.
 */
package org.velreno.securesms

import android.content.Context
import org.velreno.securesms.database.model.MediaMmsMessageRecord
import org.velreno.securesms.database.model.MessageRecord
import org.velreno.securesms.database.model.MmsMessageRecord
import org.velreno.securesms.database.model.SmsMessageRecord

/**
 * Only editTimestamp takes the new value. The editTimestamps history is read unchanged from the
 * source, so a caller that wants the new edit in that list has to add it elsewhere.
 */
fun MessageRecord.createNewMessageRecordWithEditTimestamp(
    context: Context,
    editTimestamp: Long
): MessageRecord {
    // The branch depends only on isMms, not on the record's runtime class.
    return if (this.isMms) {
        // The cast is unchecked beyond isMms. A record that reports isMms but isn't an
        // MmsMessageRecord throws ClassCastException here.
        val msg = this as MmsMessageRecord
        // Not every field is carried over. partCount, revisionNumber and systemMessageOwner become
        // 0 and contacts becomes null. slideDeck, quote, poll and the
        // other fields are read from the source.
        MediaMmsMessageRecord(
            context = context,
            id = this.getId(),
            conversationRecipient = this.getRecipient(),
            individualRecipient = this.getIndividualRecipient(),
            recipientDeviceId = this.getRecipientDeviceId(),
            dateSent = this.getDateSent(),
            dateReceived = this.getDateReceived(),
            deliveryReceiptCount = this.getDeliveryReceiptCount(),
            threadId = this.getThreadId(),
            body = this.getBody(),
            slideDeck = msg.getSlideDeck(),
            partCount = 0,
            box = msg.getType(),
            mismatches = msg.getIdentityKeyMismatches(),
            failures = msg.getNetworkFailures(),
            subscriptionId = msg.subscriptionId,
            expiresIn = msg.getExpiresIn(),
            expireStarted = msg.getExpireStarted(),
            readReceiptCount = msg.getReadReceiptCount(),
            quote = msg.getQuote(),
            contacts = null,
            isUrlPreviewsEnabled = msg.isLink(),
            isFormattedText = msg.isFormattedText(),
            revisionNumber = 0,
            sharedContacts = msg.getSharedContacts(),
            locationDto = msg.getSharedLocation(),
            editTimestamp = editTimestamp,
            editTimestamps = msg.getEditMessageTimestamps(),
            messageForwardOwner = msg.getForwardOwner(),
            mentions = msg.getMentions(),
            hasSelfMention = this.hasSelfMention(),
            isFavorite = msg.isFavorite(),
            isBroadcast = msg.isBroadcast(),
            groupMemberCount = msg.getMemberCount(),
            linkPreviews = msg.getLinkPreviews(),
            reactions = msg.getReactions(),
            orderId = msg.getOrderId(),
            read = msg.getRead(),
            readTimestamp = msg.getReadTimestamp(),
            sendFailedType = msg.getSendFailedType(),
            isContainsBadEncrypted = msg.isContainsBadEncrypted(),
            serverTimestamp = msg.getServerTimestamp(),
            systemMessageOwner = 0,
            scheduledAt = this.getScheduledAt(),
            poll = msg.getPoll(),
            vExam = msg.getExam(),
            isScheduledMessage = msg.isScheduledMessage(),
            isPinnedMessage = msg.isPinnedMessage(),
            isEmergency = msg.isEmergency(),
            dangerousUrls = msg.getDangerousUrls()
        )
    } else {
        // In the SMS copy, failureReason and revisionNumber become 0, quote becomes null and
        // isViewOnce becomes false. Unlike the MMS branch, systemMessageOwner is copied from the
        // source here, and isAutoReplyMessage and callDuration are carried over as well.
        SmsMessageRecord(
            context = context,
            id = this.getId(),
            body = this.getBody(),
            conversationRecipient = this.getRecipient(),
            individualRecipient = this.getIndividualRecipient(),
            recipientDeviceId = this.getRecipientDeviceId(),
            dateSent = this.getDateSent(),
            dateReceived = this.getDateReceived(),
            deliveryReceiptCount = this.getDeliveryReceiptCount(),
            type = this.getType(),
            threadId = this.getThreadId(),
            failureReason = 0,
            mismatches = this.getIdentityKeyMismatches(),
            subscriptionId = this.subscriptionId,
            expiresIn = this.getExpiresIn(),
            expireStarted = this.getExpireStarted(),
            readReceiptCount = this.getReadReceiptCount(),
            quote = null,
            callDuration = this.getCallDuration(),
            isUrlPreviewsEnabled = this.isLink(),
            isFormattedText = this.isFormattedText(),
            revisionNumber = 0,
            isViewOnce = false,
            callId = this.getCallId(),
            editTimestamp = editTimestamp,
            editTimestamps = this.getEditMessageTimestamps(),
            messageForwardOwner = this.getForwardOwner(),
            isFavorite = this.isFavorite(),
            isBroadcast = this.isBroadcast(),
            groupMemberCount = this.getMemberCount(),
            reactions = this.getReactions(),
            orderId = this.getOrderId(),
            read = this.getRead(),
            readTimestamp = this.getReadTimestamp(),
            sendFailedType = this.getSendFailedType(),
            isContainsBadEncrypted = this.isContainsBadEncrypted(),
            serverTimestamp = this.getServerTimestamp(),
            systemMessageOwner = this.getSystemMessageOwner(),
            isScheduledMessage = this.isScheduledMessage(),
            isAutoReplyMessage = this.isAutoReplyMessage(),
            scheduledAt = this.getScheduledAt(),
            isPinnedMessage = this.isPinnedMessage(),
            isEmergency = this.isEmergency(),
            dangerousUrls = this.getDangerousUrls()
        )

    }
}
