// Stand-in for the service library's envelope: one message as the server queued it for this
// device (type, sender, timestamps, queue index and the content as sent).
package org.whispersystems.signalservice.api.messages;

public class SignalServiceEnvelope {

  public static final int UNKNOWN                      = 0;
  public static final int CIPHERTEXT                   = 1;
  public static final int PREKEY_BUNDLE                = 3;
  public static final int RECEIPT                      = 5;
  public static final int READ_RECEIPT                 = 6;
  public static final int RESET_SECURE_SESSION         = 7;
  public static final int BAD_ENCRYPTED                = 8;
  public static final int DELETE_MESSAGE               = 9;
  public static final int TYPING                       = 10;
  public static final int BOT_MESSAGE                  = 11;
  public static final int PANEL_GROUP_UPDATE           = 12;
  public static final int SYNC_RESET_SECURE_SESSION    = 13;
  public static final int LIVE_LOCATION                = 14;
  public static final int BAD_ENCRYPTED_REQUEST_INFO   = 15;
  public static final int LINK_DEVICE                  = 16;
  public static final int CHANNEL_MESSAGE              = 18;
  public static final int CHANNEL_UPDATE               = 19;
  public static final int GROUP_V2_RECEIPT             = 20;
  public static final int POLL_UPDATE                  = 21;
  public static final int GROUP_V2_MESSAGE             = 22;
  public static final int GROUP_V2_UPDATE              = 23;
  public static final int GROUP_V2_SYNC_MESSAGE        = 24;
  public static final int GROUP_V2_SYNC_UPDATE         = 25;
  public static final int SYNC_POLL_UPDATE             = 26;
  public static final int CALL_MESSAGE                 = 27;
  public static final int CALL_MASTER_MESSAGE          = 28;
  public static final int SYNC_CALL_MESSAGE            = 29;
  public static final int EXAM_UPDATE                  = 30;
  public static final int SYNC_EXAM_UPDATE             = 31;
  public static final int SYNC_CHANNEL_MESSAGE         = 32;
  public static final int SYNC_CHANNEL_UPDATE          = 33;
  public static final int SCHEDULED_MESSAGE            = 34;
  public static final int AUTO_REPLY                   = 35;
  public static final int SPEAKING                     = 36;
  public static final int PTT_UPDATE                   = 37;
  public static final int PTT_ALERT                    = 38;
  public static final int PIN_MESSAGE                  = 39;
  public static final int SYNC_BROADCAST_LIST          = 40;
  public static final int PENDING_APPROVAL             = 41;
  public static final int UPDATE_MESSAGE               = 42;
  public static final int SYNC_PROFILE_KEY             = 43;
  public static final int SYNC_CONFIGURATION           = 44;

  private int    type;
  private String source;
  private int    sourceDevice;
  private String relay;
  private long   timestamp;
  private long   serverTimestamp;
  private byte[] legacyMessage;
  private byte[] content;
  private String identifier;
  private String groupId;
  private long   messageIndex;

  public SignalServiceEnvelope() {}

  public SignalServiceEnvelope(int type, String source, int sourceDevice, String relay, long timestamp,
                               long serverTimestamp, byte[] legacyMessage, byte[] content,
                               String identifier, String groupId, long messageIndex)
  {
    this.type            = type;
    this.source          = source;
    this.sourceDevice    = sourceDevice;
    this.relay           = relay;
    this.timestamp       = timestamp;
    this.serverTimestamp = serverTimestamp;
    this.legacyMessage   = legacyMessage;
    this.content         = content;
    this.identifier      = identifier;
    this.groupId         = groupId;
    this.messageIndex    = messageIndex;
  }

  public int getType() { return type; }
  public String getSource() { return source; }
  public int getSourceDevice() { return sourceDevice; }
  public String getRelay() { return relay; }
  public long getTimestamp() { return timestamp; }
  public long getServerTimestamp() { return serverTimestamp; }
  public byte[] getLegacyMessage() { return legacyMessage; }
  public byte[] getContent() { return content; }
  public String getIdentifier() { return identifier; }
  public String getGroupId() { return groupId; }
  public long getMessageIndex() { return messageIndex; }

  public boolean hasLegacyMessage() { return legacyMessage != null && legacyMessage.length > 0; }
  public boolean hasContent() { return content != null && content.length > 0; }
  public boolean hasIdentifier() { return identifier != null; }
  public boolean hasGroupId() { return groupId != null && !groupId.isEmpty(); }

  /** Sealed with the Signal protocol session of sender and recipient. */
  public boolean isEncrypted() {
    return type == CIPHERTEXT || type == PREKEY_BUNDLE || type == LIVE_LOCATION;
  }

  public boolean isSignalMessage() { return type == CIPHERTEXT; }
  public boolean isPreKeySignalMessage() { return type == PREKEY_BUNDLE; }
  public boolean isReceipt() { return type == RECEIPT; }
  public boolean isReadReceipt() { return type == READ_RECEIPT; }
  public boolean isResetSecureSession() { return type == RESET_SECURE_SESSION; }
  public boolean isBadEncrypted() { return type == BAD_ENCRYPTED; }
  public boolean isDeleteMessage() { return type == DELETE_MESSAGE; }
  public boolean isTyping() { return type == TYPING; }
  public boolean isBotMessage() { return type == BOT_MESSAGE; }
  public boolean isPanelGroupUpdate() { return type == PANEL_GROUP_UPDATE; }
  public boolean isSyncResetSecureSession() { return type == SYNC_RESET_SECURE_SESSION; }
  public boolean isLiveLocationMessage() { return type == LIVE_LOCATION; }
  public boolean isBadEncryptedRequestInfoMessage() { return type == BAD_ENCRYPTED_REQUEST_INFO; }
  public boolean isLinkDeviceMessage() { return type == LINK_DEVICE; }
  public boolean isChannelMessage() { return type == CHANNEL_MESSAGE; }
  public boolean isChannelUpdateMessage() { return type == CHANNEL_UPDATE; }
  public boolean isGroupV2ReceiptType() { return type == GROUP_V2_RECEIPT; }
  public boolean isPollUpdateMessage() { return type == POLL_UPDATE; }
  public boolean isGroupV2Message() { return type == GROUP_V2_MESSAGE; }
  public boolean isGroupV2Update() { return type == GROUP_V2_UPDATE; }
  public boolean isGroupV2SyncMessage() { return type == GROUP_V2_SYNC_MESSAGE; }
  public boolean isGroupV2SyncUpdate() { return type == GROUP_V2_SYNC_UPDATE; }
  public boolean isSyncPollUpdateMessage() { return type == SYNC_POLL_UPDATE; }
  public boolean isCallMessage() { return type == CALL_MESSAGE; }
  public boolean isCallMasterMessage() { return type == CALL_MASTER_MESSAGE; }
  public boolean isSyncCallMessage() { return type == SYNC_CALL_MESSAGE; }
  public boolean isExamUpdateMessage() { return type == EXAM_UPDATE; }
  public boolean isSyncExamUpdateMessage() { return type == SYNC_EXAM_UPDATE; }
  public boolean isSyncChannelMessage() { return type == SYNC_CHANNEL_MESSAGE; }
  public boolean isSyncChannelUpdateMessage() { return type == SYNC_CHANNEL_UPDATE; }
  public boolean isScheduledMessage() { return type == SCHEDULED_MESSAGE; }
  public boolean isAutoReplyMessage() { return type == AUTO_REPLY; }
  public boolean isSpeaking() { return type == SPEAKING; }
  public boolean isPTTUpdate() { return type == PTT_UPDATE; }
  public boolean isPTTAlert() { return type == PTT_ALERT; }
  public boolean isPinMessage() { return type == PIN_MESSAGE; }
  public boolean isSyncBroadcastListMessage() { return type == SYNC_BROADCAST_LIST; }
  public boolean isPendingApproval() { return type == PENDING_APPROVAL; }
  public boolean isUpdateMessage() { return type == UPDATE_MESSAGE; }
  public boolean isSyncProfileKeyMessage() { return type == SYNC_PROFILE_KEY; }

  /** Channel envelopes carry a channel id in groupId; group envelopes a group id. */
  public boolean isChannelTypes() {
    return type == CHANNEL_MESSAGE || type == CHANNEL_UPDATE || type == SYNC_CHANNEL_MESSAGE || type == SYNC_CHANNEL_UPDATE;
  }
}
