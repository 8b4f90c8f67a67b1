/*
 * Models one stored message on top of DisplayRecord. It adds the row id, the sender within a
 * group, the device, the expiry timer, identity-mismatch and network-failure lists, reactions and
 * the forward flag, all fixed at construction. Many more per-row values are plain mutable fields
 * that readers fill in after construction through setters, and each getter returns the default
 * (false, 0, null, or the stated -1) until then. equals and hashCode depend only on the id and on
 * whether the subclass is an mms record. getTimestamp picks the sent or received time by the row's
 * direction.
 */
package org.velreno.securesms.database.model;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spannable;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import org.velreno.securesms.database.MmsSmsColumns;
import org.velreno.securesms.database.documents.IdentityKeyMismatch;
import org.velreno.securesms.database.documents.NetworkFailure;
import org.velreno.securesms.recipients.Recipient;

/**
 * One message of a conversation as the sms and mms readers build it. The constructor takes the
 * values every message has; the readers set the app's own columns (order, favourite, pinning,
 * emergency, edits and the rest) through the setters after it.
 */
public abstract class MessageRecord extends DisplayRecord {

  /**
   * Row id of the message. An sms record and an mms record can share the same number, so equals
   * also compares isMms.
   */
  private final long                      id;
  /**
   * The member who sent or received this message. The conversation's recipient goes to
   * DisplayRecord instead, and in a one-to-one chat the two can be the same.
   */
  private final Recipient                 individualRecipient;
  private final int                       recipientDeviceId;
  private final long                      expireStarted;
  private final long                      expiresIn;
  private final List<IdentityKeyMismatch> mismatches;
  private final List<NetworkFailure>      networkFailures;
  private final int                       subscriptionId;
  /**
   * Taken from the scheduledSendTime argument and has no setter, unlike the scheduledMessage flag
   * further down.
   */
  private final long                      scheduledAt;
  private final List<ReactionRecordModel> reactions;
  private final boolean                   forward;

  private long         orderId;
  private boolean      read;
  private long         readTimestamp;
  private boolean      link;
  private boolean      formattedText;
  private boolean      messageDeleted;
  private String       deletedMessages;
  private long         callDuration;
  private String       callId;
  private String       editMessageIds;
  /**
   * Starts at -1 rather than 0, so that a real timestamp of 0 can still be told apart from an
   * unset one.
   */
  private long         editTimestamp = -1;
  private boolean      originalMessage;
  private String       forwardOwner;
  private boolean      favorite;
  private boolean      broadcast;
  private int          memberCount;
  private boolean      reactionsUnread;
  private boolean      selfMention;
  private int          sendFailedType;
  private boolean      containsBadEncrypted;
  private long         serverTimestamp;
  private int          systemMessageOwner;
  private String       groupCallMembers;
  private boolean      scheduledMessage;
  private boolean      autoReplyMessage;
  /**
   * Starts at -1, and only the value 1 means pinned: isPinnedMessage is false for -1, 0 and any
   * other state.
   */
  private int          pinnedMessage = -1;
  private long         pinnedMessageReceivedTimestamp;
  private boolean      emergency;
  private String       dangerousUrls;

  MessageRecord(Context context, long id, String body, Recipient conversationRecipient,
                Recipient individualRecipient, int recipientDeviceId, long dateSent, long dateReceived,
                long expireStarted, int readReceiptCount, int deliveryReceiptCount, long expiresIn,
                List<IdentityKeyMismatch> mismatches, List<NetworkFailure> networkFailures, int subscriptionId,
                long quoteId, long quoteAuthor, int quoteAttachmentCount, @Nullable String quoteBody,
                long referencedMessageSenderId, boolean referencedMessageHasDeliveryReceipt,
                boolean referencedMessageHasReadReceipt, int referencedMessageIsPaymentLink,
                boolean referencedMessageIsTextSecure, boolean unidentified, long notificationId,
                long scheduledSendTime, @NonNull List<Long> mentionIds, @Nullable String messageExtrasJson,
                boolean isViewOnce, boolean isExpiring, int attachmentCount,
                @NonNull List<ReactionRecordModel> reactions, int reactionCount,
                int deliveryIndicators, long readIndicators, long quoteIdCheckServed, boolean isStoryReply,
                long messageRangesId, @Nullable String messageRangesJson, boolean remoteDelete, boolean pronouns,
                boolean forwarded, long forwardedMany, boolean edited, boolean viewed,
                @NonNull List<String> contentTypes)
  {
    // The conversation recipient becomes DisplayRecord's recipient, which is what getRecipient
    // returns. Of the many constructor arguments, only the ones assigned below are kept.
    super(context, body, conversationRecipient, dateSent, dateReceived, deliveryReceiptCount, readReceiptCount);
    this.id                  = id;
    this.individualRecipient = individualRecipient;
    this.recipientDeviceId   = recipientDeviceId;
    this.expireStarted       = expireStarted;
    this.expiresIn           = expiresIn;
    this.mismatches          = mismatches;
    this.networkFailures     = networkFailures;
    this.subscriptionId      = subscriptionId;
    this.scheduledAt         = scheduledSendTime;
    this.reactions           = reactions;
    this.forward             = forwarded;
  }

  /**
   * Subclasses answer this. equals and hashCode depend on it, so it must give the same answer for
   * the whole life of the record.
   */
  public abstract boolean isMms();

  public long getId() {
    return id;
  }

  public Recipient getIndividualRecipient() {
    return individualRecipient;
  }

  public int getRecipientDeviceId() {
    return recipientDeviceId;
  }

  /**
   * Outgoing rows show when they were sent and incoming rows when they arrived. For example, an
   * incoming row with dateSent 1000 and dateReceived 1500 gives 1500.
   */
  public long getTimestamp() {
    return isOutgoing() ? getDateSent() : getDateReceived();
  }

  public long getExpiresIn() {
    return expiresIn;
  }

  public long getExpireStarted() {
    return expireStarted;
  }

  public int getSubscriptionId() {
    return subscriptionId;
  }

  public List<IdentityKeyMismatch> getIdentityKeyMismatches() {
    // A null list comes back as an immutable empty list, so callers can loop over it without
    // checking for null. The has* method below treats null and empty alike.
    return mismatches == null ? Collections.emptyList() : mismatches;
  }

  public boolean hasIdentityKeyMismatches() {
    return mismatches != null && !mismatches.isEmpty();
  }

  public List<NetworkFailure> getNetworkFailures() {
    return networkFailures == null ? Collections.emptyList() : networkFailures;
  }

  public boolean hasNetworkFailures() {
    return networkFailures != null && !networkFailures.isEmpty();
  }

  public List<ReactionRecordModel> getReactions() {
    return reactions;
  }

  public boolean isForward() {
    return forward;
  }

  public boolean isSecure() {
    return MmsSmsColumns.Types.isSecureType(type);
  }

  public boolean isPush() {
    return MmsSmsColumns.Types.isPushType(type);
  }

  public boolean isCorruptedKeyExchange() {
    return MmsSmsColumns.Types.isCorruptedKeyExchange(type);
  }

  public boolean isInvalidVersionKeyExchange() {
    return MmsSmsColumns.Types.isInvalidVersionKeyExchange(type);
  }

  public boolean isBundleKeyExchange() {
    return MmsSmsColumns.Types.isBundleKeyExchange(type);
  }

  /**
   * False at this level; a subclass may override it.
   */
  public boolean isMediaPending() {
    return false;
  }

  /**
   * Same result as DisplayRecord's: the plain body with no styling. Subclasses override it to
   * style the text.
   */
  @Override
  public SpannableString getDisplayBody() {
    return new SpannableString(getBody());
  }

  /**
   * Makes the whole string italic. SPAN_EXCLUSIVE_EXCLUSIVE means text inserted later at either
   * end is not italic. An empty string gives a span of length zero.
   */
  protected SpannableString emphasisAdded(String sequence) {
    SpannableString spannable = new SpannableString(sequence);
    spannable.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, sequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannable;
  }

  public long getOrderId()                        { return orderId; }
  public void setOrderId(long orderId)            { this.orderId = orderId; }
  /**
   * Both getRead and isRead return the same field.
   */
  public boolean getRead()                        { return read; }
  public boolean isRead()                         { return read; }
  public void setRead(boolean read)               { this.read = read; }
  public long getReadTimestamp()                  { return readTimestamp; }
  public void setReadTimestamp(long timestamp)    { this.readTimestamp = timestamp; }
  /**
   * Reads the same link flag that the next method returns at this level.
   */
  public boolean isLink()                         { return link; }
  /** Whether the text's link goes with a preview; a media record tells by the previews it keeps. */
  public boolean isLinkPreview()                  { return link; }
  public void setLink(boolean link)               { this.link = link; }
  public boolean isFormattedText()                { return formattedText; }
  public void setFormattedText(boolean formatted) { this.formattedText = formatted; }
  public boolean isMessageDeleted()               { return messageDeleted; }
  public void setMessageDeleted(boolean deleted)  { this.messageDeleted = deleted; }
  public @Nullable String getDeletedMessages()    { return deletedMessages; }
  public void setDeletedMessages(String deleted)  { this.deletedMessages = deleted; }
  public long getCallDuration()                   { return callDuration; }
  public void setCallDuration(long duration)      { this.callDuration = duration; }
  public @Nullable String getCallId()             { return callId; }
  public void setCallId(String callId)            { this.callId = callId; }
  public @Nullable String getEditMessageIds()     { return editMessageIds; }
  public void setEditMessageIds(String ids)       { this.editMessageIds = ids; }
  public long getEditTimestamp()                  { return editTimestamp; }
  public void setEditTimestamp(long timestamp)    { this.editTimestamp = timestamp; }
  public boolean isOriginalMessage()              { return originalMessage; }
  public void setOriginalMessage(boolean value)   { this.originalMessage = value; }
  public @Nullable String getForwardOwner()       { return forwardOwner; }
  public void setForwardOwner(String owner)       { this.forwardOwner = owner; }
  public boolean isFavorite()                     { return favorite; }
  public void setFavorite(boolean favorite)       { this.favorite = favorite; }
  public boolean isBroadcast()                    { return broadcast; }
  public void setBroadcast(boolean broadcast)     { this.broadcast = broadcast; }
  public int getMemberCount()                     { return memberCount; }
  public void setMemberCount(int count)           { this.memberCount = count; }
  public boolean hasUnreadReactions()             { return reactionsUnread; }
  public void setReactionsUnread(boolean unread)  { this.reactionsUnread = unread; }
  public boolean hasSelfMention()                 { return selfMention; }
  public void setSelfMention(boolean mention)     { this.selfMention = mention; }
  /**
   * An int code stored as given; nothing here checks its range.
   */
  public int getSendFailedType()                  { return sendFailedType; }
  public void setSendFailedType(int failedType)   { this.sendFailedType = failedType; }
  public boolean isContainsBadEncrypted()         { return containsBadEncrypted; }
  public void setContainsBadEncrypted(boolean b)  { this.containsBadEncrypted = b; }
  public long getServerTimestamp()                { return serverTimestamp; }
  public void setServerTimestamp(long timestamp)  { this.serverTimestamp = timestamp; }
  public int getSystemMessageOwner()              { return systemMessageOwner; }
  public void setSystemMessageOwner(int owner)    { this.systemMessageOwner = owner; }
  public @Nullable String getGroupCallMembers()   { return groupCallMembers; }
  public void setGroupCallMembers(String members) { this.groupCallMembers = members; }
  public boolean isScheduledMessage()             { return scheduledMessage; }
  public void setScheduledMessage(boolean value)  { this.scheduledMessage = value; }
  public long getScheduledAt()                    { return scheduledAt; }
  public boolean isAutoReplyMessage()             { return autoReplyMessage; }
  public void setAutoReplyMessage(boolean value)  { this.autoReplyMessage = value; }
  public int getPinnedMessageState()              { return pinnedMessage; }
  public boolean isPinnedMessage()                { return pinnedMessage == 1; }
  public void setPinnedMessage(int state)         { this.pinnedMessage = state; }
  public long getPinnedMessageReceivedTimestamp() { return pinnedMessageReceivedTimestamp; }
  public void setPinnedMessageReceivedTimestamp(long timestamp) { this.pinnedMessageReceivedTimestamp = timestamp; }
  public boolean isEmergency()                    { return emergency; }
  public void setEmergency(boolean emergency)     { this.emergency = emergency; }
  public @Nullable String getDangerousUrls()      { return dangerousUrls; }
  public void setDangerousUrls(String urls)       { this.dangerousUrls = urls; }

  @Override
  public boolean equals(Object other) {
    // Two records are equal when both their ids and their kinds match, so sms 5 and mms 5 differ.
    // Fields set after construction are not compared.
    return other instanceof MessageRecord && ((MessageRecord) other).getId() == getId() &&
           ((MessageRecord) other).isMms() == isMms();
  }

  @Override
  public int hashCode() {
    // The cast keeps the low 32 bits of the id before multiplying, and the product wraps on
    // overflow. For example, id 10 gives 310 as mms and 170 as sms, and equal records always get
    // equal hashes.
    return (int) getId() * (isMms() ? 31 : 17);
  }
}
