/*
 * One conversation of an HTML export: its thread, recipient, the folder-safe name its page and
 * media are filed under, and the records chosen for it with their copied attachments.
 */
package org.velreno.securesms.htmlBackup;

import java.util.List;

import org.velreno.securesms.database.model.MessageRecord;
import org.velreno.securesms.recipients.Recipient;

public class HtmlBackupMessage {

  public enum HtmlBackupMessageType { IMAGE, VIDEO, AUDIO, VOICE_NOTE, DOCUMENT, UNKNOWN }

  private final long                          threadId;
  private final Recipient                     recipient;
  private final String                        conversationName;
  private final List<HtmlBackupMessageRecord> messages;

  public HtmlBackupMessage(long threadId, Recipient recipient, String conversationName, List<HtmlBackupMessageRecord> messages) {
    this.threadId         = threadId;
    this.recipient        = recipient;
    this.conversationName = conversationName;
    this.messages         = messages;
  }

  public long getThreadId() {
    return threadId;
  }

  public Recipient getRecipient() {
    return recipient;
  }

  public String getConversationName() {
    return conversationName;
  }

  public List<HtmlBackupMessageRecord> getMessages() {
    return messages;
  }

  /** A record and the attachments the export copied for it. */
  public static class HtmlBackupMessageRecord {

    private final MessageRecord              messageRecord;
    private       List<HtmlBackupAttachment> attachments;

    public HtmlBackupMessageRecord(MessageRecord messageRecord, List<HtmlBackupAttachment> attachments) {
      this.messageRecord = messageRecord;
      this.attachments   = attachments;
    }

    public MessageRecord getMessageRecord() {
      return messageRecord;
    }

    public List<HtmlBackupAttachment> getAttachments() {
      return attachments;
    }

    public void setAttachments(List<HtmlBackupAttachment> attachments) {
      this.attachments = attachments;
    }
  }
}
