// Stand-in for the service library's data message: what a user sends (body, attachments, group
// context, expiry and the app's own flags), built from a Builder or from a received payload.
package org.whispersystems.signalservice.api.messages;

import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.internal.push.PinMessageDTO;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SignalServiceDataMessage {

  private final long                                    timestamp;
  private final Optional<String>                        body;
  private final Optional<List<SignalServiceAttachment>> attachments;
  private final Optional<SignalServiceGroup>            group;
  private final int                                     expiresInSeconds;
  private final boolean                                 expirationUpdate;
  private final boolean                                 screenshotTaken;
  private final Optional<byte[]>                        profileKey;
  private final List<String>                            dangerousUrls;
  private final boolean                                 isFormattedText;
  private final boolean                                 isGroupV2;
  private final boolean                                 isBroadcast;
  private final boolean                                 isGroupV2Update;
  private final boolean                                 isPTTMessage;
  private final Optional<PinMessageDTO>                 pinMessage;
  private final Optional<Reaction>                      reaction;
  private final Optional<Object>                        linkPreview;
  private final Optional<List<?>>                       contacts;
  private final Optional<Object>                        location;

  /** A payload that the app reads back through its body (Base64): group and PTT updates, pins. */
  public SignalServiceDataMessage(long timestamp, String body, boolean isGroupV2Update, boolean isPTTMessage, PinMessageDTO pinMessage) {
    this(timestamp, body, null, null, 0, false, false, null, null, false, false, false,
         isGroupV2Update, isPTTMessage, pinMessage, null, null, null, null);
  }

  private SignalServiceDataMessage(long timestamp, String body, List<SignalServiceAttachment> attachments,
                                   SignalServiceGroup group, int expiresInSeconds, boolean expirationUpdate,
                                   boolean screenshotTaken, byte[] profileKey, List<String> dangerousUrls,
                                   boolean isFormattedText, boolean isGroupV2, boolean isBroadcast,
                                   boolean isGroupV2Update, boolean isPTTMessage, PinMessageDTO pinMessage,
                                   Reaction reaction, Object linkPreview, List<?> contacts, Object location)
  {
    this.timestamp        = timestamp;
    this.body             = Optional.fromNullable(body);
    this.attachments      = attachments == null || attachments.isEmpty() ? Optional.<List<SignalServiceAttachment>>absent() : Optional.of(attachments);
    this.group            = Optional.fromNullable(group);
    this.expiresInSeconds = expiresInSeconds;
    this.expirationUpdate = expirationUpdate;
    this.screenshotTaken  = screenshotTaken;
    this.profileKey       = Optional.fromNullable(profileKey);
    this.dangerousUrls    = dangerousUrls == null ? Collections.<String>emptyList() : dangerousUrls;
    this.isFormattedText  = isFormattedText;
    this.isGroupV2        = isGroupV2;
    this.isBroadcast      = isBroadcast;
    this.isGroupV2Update  = isGroupV2Update;
    this.isPTTMessage     = isPTTMessage;
    this.pinMessage       = Optional.fromNullable(pinMessage);
    this.reaction         = Optional.fromNullable(reaction);
    this.linkPreview      = Optional.fromNullable(linkPreview);
    this.contacts         = contacts == null || contacts.isEmpty() ? Optional.<List<?>>absent() : Optional.<List<?>>of(contacts);
    this.location         = Optional.fromNullable(location);
  }

  public static Builder newBuilder() { return new Builder(); }

  public long getTimestamp() { return timestamp; }
  public Optional<String> getBody() { return body; }
  public Optional<List<SignalServiceAttachment>> getAttachments() { return attachments; }
  public Optional<SignalServiceGroup> getGroupInfo() { return group; }
  public int getExpiresInSeconds() { return expiresInSeconds; }
  public boolean isExpirationUpdate() { return expirationUpdate; }
  public boolean isScreenshotTaken() { return screenshotTaken; }
  public Optional<byte[]> getProfileKey() { return profileKey; }
  public List<String> getDangerousUrls() { return dangerousUrls; }
  public boolean isFormattedText() { return isFormattedText; }
  public boolean isGroupV2() { return isGroupV2; }
  public boolean isBroadcast() { return isBroadcast; }
  public boolean isGroupV2Update() { return isGroupV2Update; }
  public boolean isPTTMessage() { return isPTTMessage; }
  public Optional<PinMessageDTO> getPinMessage() { return pinMessage; }
  public Optional<Reaction> getReaction() { return reaction; }
  public boolean isReaction() { return reaction.isPresent(); }
  public Optional<Object> getLinkPreview() { return linkPreview; }
  public Optional<List<?>> getContacts() { return contacts; }
  public Optional<Object> getLocation() { return location; }
  public boolean isGroupMessage() { return group.isPresent(); }

  public static class Builder {
    private long                          timestamp;
    private String                        body;
    private List<SignalServiceAttachment> attachments = new LinkedList<>();
    private SignalServiceGroup            group;
    private int                           expiresInSeconds;
    private boolean                       expirationUpdate;
    private boolean                       screenshotTaken;
    private byte[]                        profileKey;
    private List<String>                  dangerousUrls;
    private boolean                       isFormattedText;
    private boolean                       isGroupV2;
    private boolean                       isBroadcast;
    private Reaction                      reaction;
    private Object                        linkPreview;
    private List<?>                       contacts;
    private Object                        location;

    private Builder() {}

    public Builder withTimestamp(long timestamp) { this.timestamp = timestamp; return this; }
    public Builder withBody(String body) { this.body = body; return this; }
    public Builder asGroupMessage(SignalServiceGroup group) { this.group = group; return this; }
    public Builder withAttachments(List<SignalServiceAttachment> attachments) { if (attachments != null) this.attachments.addAll(attachments); return this; }
    public Builder withAttachment(SignalServiceAttachment attachment) { this.attachments.add(attachment); return this; }
    public Builder withExpiration(int expiresInSeconds) { this.expiresInSeconds = expiresInSeconds; return this; }
    public Builder asExpirationUpdate(boolean expirationUpdate) { this.expirationUpdate = expirationUpdate; return this; }
    public Builder asScreenshotTakenMessage(boolean screenshotTaken) { this.screenshotTaken = screenshotTaken; return this; }
    public Builder withProfileKey(byte[] profileKey) { this.profileKey = profileKey; return this; }
    public Builder withDangerousUrls(List<String> dangerousUrls) { this.dangerousUrls = dangerousUrls; return this; }
    /** The urls as a message record keeps them, comma-separated. */
    public Builder withDangerousUrls(String dangerousUrls) {
      this.dangerousUrls = dangerousUrls == null || dangerousUrls.isEmpty() ? new java.util.LinkedList<>() : java.util.Arrays.asList(dangerousUrls.split(","));
      return this;
    }
    public Builder asFormattedText(boolean isFormattedText) { this.isFormattedText = isFormattedText; return this; }
    public Builder withGroupV2(boolean isGroupV2) { this.isGroupV2 = isGroupV2; return this; }
    public Builder withBroadcast(boolean isBroadcast) { this.isBroadcast = isBroadcast; return this; }
    public Builder withReaction(Reaction reaction) { this.reaction = reaction; return this; }
    public Builder withLinkPreview(Object linkPreview) { this.linkPreview = linkPreview; return this; }
    public Builder withContacts(List<?> contacts) { this.contacts = contacts; return this; }
    public Builder withLocation(Object location) { this.location = location; return this; }

    public SignalServiceDataMessage build() {
      if (timestamp == 0) timestamp = System.currentTimeMillis();
      return new SignalServiceDataMessage(timestamp, body, attachments, group, expiresInSeconds, expirationUpdate,
                                          screenshotTaken, profileKey, dangerousUrls, isFormattedText, isGroupV2,
                                          isBroadcast, false, false, null, reaction, linkPreview, contacts, location);
    }
  }

  public static class Reaction {
    private final String  emoji;
    private final boolean remove;
    private final String  targetAuthor;
    private final long    targetSentTimestamp;

    public Reaction(String emoji, boolean remove, String targetAuthor, long targetSentTimestamp) {
      this.emoji               = emoji;
      this.remove              = remove;
      this.targetAuthor        = targetAuthor;
      this.targetSentTimestamp = targetSentTimestamp;
    }

    public String getEmoji() { return emoji; }
    public boolean isRemove() { return remove; }
    public String getTargetAuthor() { return targetAuthor; }
    public long getTargetSentTimestamp() { return targetSentTimestamp; }
  }
}
