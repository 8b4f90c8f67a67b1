/*
 * Holds the part of a conversation row that display code needs: body, recipient, sent and received
 * times, receipt counts, and the type bit field. Every is* question is answered by passing the
 * current type to the MmsSmsColumns.Types helpers, so changing the type through setType or a
 * subclass changes every answer at once. isUpdate and isGroupAction join several of these checks
 * to sort event rows from message rows. The thread id is not set by the constructor and stays 0
 * until setThreadId is called.
 */
package org.velreno.securesms.database.model;

import android.content.Context;
import android.text.SpannableString;

import androidx.annotation.NonNull;

import org.velreno.securesms.database.MmsSmsColumns;
import org.velreno.securesms.recipients.Recipient;

/**
 * What a row of a conversation shows: its body, its recipient, its times and what its type bits
 * say about it.
 */
public abstract class DisplayRecord {

  /**
   * Stored as the application context, so a record built with an activity's context does not keep
   * that activity alive.
   */
  protected final Context context;
  /**
   * Protected and not final, so subclasses and setType may change it after construction.
   */
  protected       long    type;

  private final String    body;
  private final Recipient recipient;
  private final long      dateSent;
  private final long      dateReceived;
  private final int       deliveryReceiptCount;
  private final int       readReceiptCount;

  /**
   * Set after construction by setThreadId, and 0 until then.
   */
  private long threadId;

  DisplayRecord(Context context, String body, Recipient recipient, long dateSent, long dateReceived,
                int deliveryReceiptCount, int readReceiptCount)
  {
    this.context              = context.getApplicationContext();
    this.body                 = body;
    this.recipient            = recipient;
    this.dateSent             = dateSent;
    this.dateReceived         = dateReceived;
    this.deliveryReceiptCount = deliveryReceiptCount;
    this.readReceiptCount     = readReceiptCount;
  }

  public @NonNull String getBody() {
    // A null body comes back as an empty string, so callers and getDisplayBody never handle null.
    return body == null ? "" : body;
  }

  public SpannableString getDisplayBody() {
    return new SpannableString(getBody());
  }

  public Recipient getRecipient() {
    return recipient;
  }

  public long getDateSent() {
    return dateSent;
  }

  public long getDateReceived() {
    return dateReceived;
  }

  public long getThreadId() {
    return threadId;
  }

  public void setThreadId(long threadId) {
    this.threadId = threadId;
  }

  public long getType() {
    return type;
  }

  public void setType(long type) {
    this.type = type;
  }

  public int getDeliveryReceiptCount() {
    return deliveryReceiptCount;
  }

  public int getReadReceiptCount() {
    return readReceiptCount;
  }

  /**
   * One delivery receipt is enough, so in a group a count of 1 out of many members already reads
   * as delivered.
   */
  public boolean isDelivered() {
    return deliveryReceiptCount > 0;
  }

  public boolean isRemoteRead() {
    return readReceiptCount > 0;
  }

  public boolean isOutgoing() {
    return MmsSmsColumns.Types.isOutgoingMessageType(type);
  }

  /**
   * A row whose type carries the pending bits is still not pending when it also marks an identity
   * as verified or default.
   */
  public boolean isPending() {
    return MmsSmsColumns.Types.isPendingMessageType(type) && !MmsSmsColumns.Types.isIdentityVerified(type) &&
           !MmsSmsColumns.Types.isIdentityDefault(type);
  }

  public boolean isFailed() {
    return MmsSmsColumns.Types.isFailedMessageType(type);
  }

  public boolean isSent() {
    return MmsSmsColumns.Types.isSentType(type);
  }

  public boolean isKeyExchange() {
    return MmsSmsColumns.Types.isKeyExchangeType(type);
  }

  public boolean isEndSession() {
    return MmsSmsColumns.Types.isEndSessionType(type);
  }

  public boolean isGroupUpdate() {
    return MmsSmsColumns.Types.isGroupUpdate(type);
  }

  public boolean isGroupQuit() {
    return MmsSmsColumns.Types.isGroupQuit(type);
  }

  /**
   * True for either a group update or a group quit row.
   */
  public boolean isGroupAction() {
    return isGroupUpdate() || isGroupQuit();
  }

  public boolean isExpirationTimerUpdate() {
    return MmsSmsColumns.Types.isExpirationTimerUpdate(type);
  }

  public boolean isCallLog() {
    return MmsSmsColumns.Types.isCallLog(type);
  }

  public boolean isIncomingCall() {
    return MmsSmsColumns.Types.isIncomingCall(type);
  }

  public boolean isOutgoingCall() {
    return MmsSmsColumns.Types.isOutgoingCall(type);
  }

  public boolean isMissedCall() {
    return MmsSmsColumns.Types.isMissedCall(type);
  }

  public boolean isJoined() {
    return MmsSmsColumns.Types.isJoinedType(type);
  }

  public boolean isVideoCall() {
    return MmsSmsColumns.Types.isVideoCall(type);
  }

  public boolean isIdentityUpdate() {
    return MmsSmsColumns.Types.isIdentityUpdate(type);
  }

  public boolean isIdentityVerified() {
    return MmsSmsColumns.Types.isIdentityVerified(type);
  }

  public boolean isIdentityDefault() {
    return MmsSmsColumns.Types.isIdentityDefault(type);
  }

  public boolean isGroupCreatePinUpdate() {
    return MmsSmsColumns.Types.isGroupCreatePinUpdate(type);
  }

  public boolean isGroupDeletePinUpdate() {
    return MmsSmsColumns.Types.isGroupDeletePinUpdate(type);
  }

  public boolean isClearMessages() {
    return MmsSmsColumns.Types.isClearMessages(type);
  }

  /**
   * Gives exactly the same answer as isClearMessages.
   */
  public boolean isClearHistory() {
    return isClearMessages();
  }

  public boolean isScreenshotTaken() {
    return MmsSmsColumns.Types.isScreenshotTaken(type);
  }

  public boolean isEmergencyContact() {
    return MmsSmsColumns.Types.isEmergencyContact(type);
  }

  public boolean isBadEncryptedMessage() {
    return MmsSmsColumns.Types.isBadEncryptType(type);
  }

  /** Outgoing and not a call log entry. */
  public boolean isOutgoingWithoutCalls() {
    return isOutgoing() && !isCallLog();
  }

  /** Rows that tell of an event rather than carry a message. */
  public boolean isUpdate() {
    // A row counts as an update if any one of these type checks holds. A type check left off this
    // list makes that kind of row show as a normal message.
    return isGroupAction() || isExpirationTimerUpdate() || isCallLog() || isEndSession() || isIdentityUpdate() ||
           isIdentityVerified() || isIdentityDefault() || isGroupCreatePinUpdate() || isGroupDeletePinUpdate() ||
           isClearMessages() || isScreenshotTaken() || isEmergencyContact();
  }
}
