/*
 * Represents one SMS-style message row and turns its type bits into the text shown in a
 * conversation. The constructor forwards every column value to MessageRecord and fills a few
 * superclass arguments with fixed values, so the record's state, including type and context, lives
 * in superclass fields. getDisplayBody tests the type in a fixed order. It returns a styled notice
 * for each special kind of message and falls back to the superclass body for ordinary text. isMms
 * reports false so callers can tell these records apart from multimedia ones.
 */
package org.velreno.securesms.database.model;

import android.content.Context;
import android.text.SpannableString;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

import org.msb.vatan.R;
import org.velreno.securesms.database.MmsSmsColumns;
import org.velreno.securesms.database.documents.IdentityKeyMismatch;
import org.velreno.securesms.recipients.Recipient;

public class SmsMessageRecord extends MessageRecord {

  /**
   * Returns the raw type bit field held by the superclass, the same value the getDisplayBody
   * checks read.
   */
  @Override
  public long getType() {
    return type;
  }

  public SmsMessageRecord(@NonNull Context context, long id, String body, Recipient conversationRecipient,
                          Recipient individualRecipient, int addressDeviceId, long dateSent,
                          long dateReceived, int deliveryStatus, long expiresIn, long expireStarted,
                          int readReceiptCount, List<IdentityKeyMismatch> mismatches, int subscriptionId,
                          long quoteId,
                          long quoteAuthor, int quoteAttachmentCount, @Nullable String quoteBody, long referencedMessageSenderId,
                          boolean referencedMessageHasDeliveryReceipt, boolean referencedMessageHasReadReceipt, int referencedMessageIsPaymentLink,
                          boolean referencedMessageIsTextSecure, long notificationId, long scheduledSendTime, @NonNull List<Long> mentionIds, @Nullable String messageExtrasJson, boolean isViewOnce, boolean isExpiring, int attachmentCount, @NonNull List<ReactionRecordModel> originalReactionRecords, int originalReactionCount,
                          int originalDeliveryIndicators, long originalReadIndicators,
                          long quoteIDCheckServed, boolean isStoryReply,
                          long messageRangesId, String messageRangesJson, boolean pronouns, boolean forwarded, long forwardedMany, boolean edited, boolean viewed,
                          @NonNull List<String> contentTypes)
  {
    // A fresh empty LinkedList and two literal false values go into superclass positions that this
    // constructor has no parameters for, so every record built here starts with those empty or
    // false. expireStarted, readReceiptCount, deliveryStatus and expiresIn reach the superclass in
    // a different order from this parameter list, so keep that order when editing either
    // signature.
    super(context, id, body, conversationRecipient, individualRecipient, addressDeviceId,
          dateSent, dateReceived, expireStarted, readReceiptCount, deliveryStatus, expiresIn, mismatches, new LinkedList<>(), subscriptionId,
          quoteId, quoteAuthor, quoteAttachmentCount, quoteBody, referencedMessageSenderId,
          referencedMessageHasDeliveryReceipt, referencedMessageHasReadReceipt, referencedMessageIsPaymentLink,
          referencedMessageIsTextSecure, false, notificationId,
          scheduledSendTime, mentionIds, messageExtrasJson, isViewOnce,
          isExpiring, attachmentCount, originalReactionRecords, originalReactionCount,
          originalDeliveryIndicators, originalReadIndicators,
          quoteIDCheckServed, isStoryReply,
          messageRangesId, messageRangesJson, false, pronouns, forwarded, forwardedMany, edited, viewed,
          contentTypes);
  }

  @Override
  public boolean isMms() {
    // Fixed at false, so callers that branch on isMms send every instance of this class down the
    // non-multimedia path.
    return false;
  }

  @Override
  public SpannableString getDisplayBody() {
    // Branches are tested top to bottom and the first match wins. A record whose type is both a
    // failed decrypt and a key exchange shows the bad-encryption notice, so moving a branch
    // changes which text such records get.
    if (MmsSmsColumns.Types.isFailedDecryptType(type)) {
      return emphasisAdded(context.getString(R.string.MessageDisplayHelper_bad_encrypted_message));
    } else if (isCorruptedKeyExchange()) {
      return emphasisAdded(context.getString(R.string.SmsMessageRecord_received_corrupted_key_exchange_message));
    } else if (isInvalidVersionKeyExchange()) {
      return emphasisAdded(context.getString(R.string.SmsMessageRecord_received_key_exchange_message_for_invalid_protocol_version));
    } else if (MmsSmsColumns.Types.isLegacyType(type)) {
      return emphasisAdded(context.getString(R.string.MessageRecord_message_encrypted_with_a_legacy_protocol_version_that_is_no_longer_supported));
    } else if (isBundleKeyExchange()) {
      return emphasisAdded(context.getString(R.string.SmsMessageRecord_received_message_with_new_safety_number_tap_to_process));
    } else if (isKeyExchange() && isOutgoing()) {
      // An outgoing key exchange yields an empty SpannableString rather than null, so the row
      // shows no text but callers still get a non-null result.
      return new SpannableString("");
    } else if (isKeyExchange() && !isOutgoing()) {
      return emphasisAdded(context.getString(R.string.ConversationItem_received_key_exchange_message_tap_to_process));
    } else if (MmsSmsColumns.Types.isDuplicateMessageType(type)) {
      return emphasisAdded(context.getString(R.string.SmsMessageRecord_duplicate_message));
    } else if (MmsSmsColumns.Types.isNoRemoteSessionType(type)) {
      return emphasisAdded(context.getString(R.string.MessageDisplayHelper_message_encrypted_for_non_existing_session));
    } else if (isEndSession() && isOutgoing()) {
      return emphasisAdded(context.getString(R.string.SmsMessageRecord_secure_session_reset));
    } else if (isEndSession()) {
      return emphasisAdded(context.getString(R.string.SmsMessageRecord_secure_session_reset_s, getIndividualRecipient().toShortString()));
    } else if (isGroupCreatePinUpdate()) {
      return emphasisAdded(context.getString(R.string.PinnedMessage__pinned_a_message));
    } else if (isGroupDeletePinUpdate()) {
      return emphasisAdded(context.getString(R.string.PinnedMessage__unpinned_a_message));
    } else if (isClearHistory()) {
      return emphasisAdded(context.getString(R.string.SmsMessageRecord_clear_history));
    } else {
      // Messages that match none of the special types above keep the body produced by
      // MessageRecord.
      return super.getDisplayBody();
    }
  }

}
