package org.velreno.securesms.mms;

import androidx.annotation.NonNull;

/**
 * An outgoing media message as stored: its row id with the message it holds.
 */
public class SendMediaMessage {

  private final long                 messageId;
  private final OutgoingMediaMessage message;

  public SendMediaMessage(long messageId, @NonNull OutgoingMediaMessage message) {
    this.messageId = messageId;
    this.message   = message;
  }

  public long getMessageId() {
    return messageId;
  }

  public @NonNull OutgoingMediaMessage getMessage() {
    return message;
  }
}
