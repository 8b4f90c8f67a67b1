/*
 * Immutable record of an incoming text message. Its one mutable field is the dangerous-URL list,
 * set after construction. The public constructors take raw fields and turn an optional group into
 * an encoded group or channel address. The protected copy constructor lets subclasses replace only
 * the body and keep everything else. The type checks all return false here, and subclasses
 * override the ones that apply to them.
 */
package org.velreno.securesms.sms;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.database.Address;
import org.velreno.securesms.util.GroupUtil;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.messages.SignalServiceGroup;

/**
 * A text message that arrived: from whom and which device, when it was sent and received, its
 * body, the group or channel it came in, and how long it lives.
 */
public class IncomingTextMessage {

  private final Address sender;
  private final int     senderDeviceId;
  private final long    sentTimestampMillis;
  private final String  message;
  /**
   * Null for a one-to-one message, otherwise the serialized encoded id of a group or a channel.
   */
  private final Address groupId;
  private final long    expiresInMillis;
  private final String  owner;
  private final long    serverTimestampMillis;
  private final boolean formattedText;
  private final boolean link;
  private final boolean forward;
  /**
   * Not carried over by the copy constructor, so a message built from a base starts with null
   * here.
   */
  private       String  dangerousUrls;

  public IncomingTextMessage(@NonNull Address sender, int senderDeviceId, long sentTimestampMillis, String encodedBody,
                             Optional<SignalServiceGroup> group, long expiresInMillis, @Nullable String owner,
                             long serverTimestampMillis, boolean formattedText, boolean link)
  {
    // Messages built through this constructor are never marked as forwarded.
    this(sender, senderDeviceId, sentTimestampMillis, encodedBody, group, expiresInMillis, owner, serverTimestampMillis,
         formattedText, link, false);
  }

  public IncomingTextMessage(@NonNull Address sender, int senderDeviceId, long sentTimestampMillis, String encodedBody,
                             Optional<SignalServiceGroup> group, long expiresInMillis, @Nullable String owner,
                             long serverTimestampMillis, boolean formattedText, boolean link, boolean forward)
  {
    this.sender                = sender;
    this.senderDeviceId        = senderDeviceId;
    this.sentTimestampMillis   = sentTimestampMillis;
    this.message               = encodedBody;
    this.expiresInMillis       = expiresInMillis;
    this.owner                 = owner;
    this.serverTimestampMillis = serverTimestampMillis;
    this.formattedText         = formattedText;
    this.link                  = link;
    this.forward               = forward;

    // Both a null Optional and an empty one mean no group. isChannel chooses between the channel
    // encoding and the group encoding of the same id.
    if (group != null && group.isPresent()) {
      this.groupId = Address.fromSerialized(GroupUtil.getEncodedIdChannelOrGroup(group.get().getGroupId(), group.get().isChannel()));
    } else {
      this.groupId = null;
    }
  }

  protected IncomingTextMessage(@NonNull IncomingTextMessage base, String newBody) {
    this.sender                = base.sender;
    this.senderDeviceId        = base.senderDeviceId;
    this.sentTimestampMillis   = base.sentTimestampMillis;
    this.message               = newBody;
    this.groupId               = base.groupId;
    this.expiresInMillis       = base.expiresInMillis;
    this.owner                 = base.owner;
    this.serverTimestampMillis = base.serverTimestampMillis;
    this.formattedText         = base.formattedText;
    this.link                  = base.link;
    this.forward               = base.forward;
  }

  public Address getSender()                 { return sender; }
  public int getSenderDeviceId()             { return senderDeviceId; }
  public long getSentTimestampMillis()       { return sentTimestampMillis; }
  public String getMessageBody()             { return message; }
  public @Nullable Address getGroupId()      { return groupId; }
  public long getExpiresIn()                 { return expiresInMillis; }
  public @Nullable String getOwner()         { return owner; }
  public long getServerTimestampMillis()     { return serverTimestampMillis; }
  public boolean isFormattedText()           { return formattedText; }
  public boolean isLink()                    { return link; }
  public boolean isForward()                 { return forward; }
  public @Nullable String getDangerousUrls() { return dangerousUrls; }
  public void setDangerousUrls(@Nullable String urls) { this.dangerousUrls = urls; }

  /**
   * These messages have no SIM subscription, so this is always -1.
   */
  public int getSubscriptionId() {
    return -1;
  }

  public boolean isSecureMessage() {
    return false;
  }

  /**
   * Derived from the two more specific checks, so a subclass overrides those rather than this one.
   */
  public boolean isPreKeyBundle() {
    return isLegacyPreKeyBundle() || isContentPreKeyBundle();
  }

  public boolean isLegacyPreKeyBundle() {
    return false;
  }

  public boolean isContentPreKeyBundle() {
    return false;
  }

  /**
   * Overridden by IncomingGroupMessage, the only subclass shown that reports a group.
   */
  public boolean isGroup() {
    return false;
  }
}
