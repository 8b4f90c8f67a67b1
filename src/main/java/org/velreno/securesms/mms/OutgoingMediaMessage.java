/*
 * Carries everything needed to store and send one outgoing media message, with all fields fixed at
 * construction. The full constructor is the only place fields are set. The SlideDeck constructor
 * delegates to it, turning the deck into attachments and setting the edit timestamp, dangerous
 * urls and emergency flag to -1, null and false. The copy constructor delegates too, passing
 * another message's fields one by one. Subclasses add kinds of message by overriding isSecure,
 * isGroup, isExpirationUpdate or isScreenshotTaken, which this class answers false, or
 * isEmergency.
 */
package org.velreno.securesms.mms;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.velreno.securesms.attachments.Attachment;
import org.velreno.securesms.components.location.Place;
import org.velreno.securesms.contactshare.Contact;
import org.velreno.securesms.database.model.Mention;
import org.velreno.securesms.linkPreview.LinkPreview;
import org.velreno.securesms.recipients.Recipient;

/**
 * A media message on its way out: its attachments, quote, shared contacts or location, mentions
 * and link previews, and whose forward it is.
 */
public class OutgoingMediaMessage {

  private final Recipient         recipient;
  /**
   * Both fields are protected, so subclasses can read the body and attachments directly.
   */
  protected final String          body;
  protected final List<Attachment> attachments;
  private final long              sentTimeMillis;
  private final int               distributionType;
  private final int               subscriptionId;
  private final long              expiresIn;
  private final QuoteModel        outgoingQuote;
  private final List<Contact>     sharedContacts;
  private final Place             sharedLocation;
  private final boolean           deleteMessages;
  private final List<String>      deletedMessages;
  private final boolean           link;
  private final boolean           formattedText;
  private final long              editTimestamp;
  private final String            owner;
  private final List<Mention>     mentions;
  private final List<LinkPreview> linkPreviews;
  private final boolean           scheduledMessage;
  private final long              serverTimestamp;
  private final String            dangerousUrls;
  private final boolean           emergency;

  public OutgoingMediaMessage(Recipient recipient, String body, List<Attachment> attachments, long sentTimeMillis,
                              int subscriptionId, long expiresIn, int distributionType, @Nullable QuoteModel outgoingQuote,
                              @Nullable List<Contact> sharedContacts, @Nullable Place sharedLocation,
                              boolean deleteMessages, @Nullable List<String> deletedMessages, boolean link,
                              boolean formattedText, long editTimestamp, @Nullable String owner,
                              @Nullable List<Mention> mentions, @Nullable List<LinkPreview> linkPreviews,
                              boolean scheduledMessage, long serverTimestamp, @Nullable String dangerousUrls,
                              @Nullable Boolean emergency)
  {
    this.recipient        = recipient;
    this.body             = body;
    // A null attachment list becomes a new mutable LinkedList. The other null lists below become
    // the immutable Collections.emptyList(), where add throws UnsupportedOperationException.
    this.attachments      = attachments != null ? attachments : new LinkedList<>();
    this.sentTimeMillis   = sentTimeMillis;
    this.subscriptionId   = subscriptionId;
    this.expiresIn        = expiresIn;
    this.distributionType = distributionType;
    this.outgoingQuote    = outgoingQuote;
    // The non-null lists that are passed in are kept as they are, not copied, so the caller and
    // this message share them.
    this.sharedContacts   = sharedContacts != null ? sharedContacts : Collections.emptyList();
    this.sharedLocation   = sharedLocation;
    this.deleteMessages   = deleteMessages;
    this.deletedMessages  = deletedMessages != null ? deletedMessages : Collections.emptyList();
    this.link             = link;
    this.formattedText    = formattedText;
    this.editTimestamp    = editTimestamp;
    this.owner            = owner;
    this.mentions         = mentions != null ? mentions : Collections.emptyList();
    this.linkPreviews     = linkPreviews != null ? linkPreviews : Collections.emptyList();
    this.scheduledMessage = scheduledMessage;
    this.serverTimestamp  = serverTimestamp;
    this.dangerousUrls    = dangerousUrls;
    // The Boolean is nullable, and null counts as false. The null check comes first so that
    // unboxing never throws.
    this.emergency        = emergency != null && emergency;
  }

  public OutgoingMediaMessage(Recipient recipient, SlideDeck slideDeck, String body, long sentTimeMillis,
                              int subscriptionId, long expiresIn, int distributionType, @Nullable QuoteModel outgoingQuote,
                              boolean deleteMessages, @Nullable List<String> deletedMessages,
                              @Nullable List<Contact> sharedContacts, @Nullable Place sharedLocation, boolean link,
                              boolean formattedText, @Nullable String owner, @Nullable List<Mention> mentions,
                              @Nullable List<LinkPreview> linkPreviews, boolean scheduledMessage, long serverTimestamp)
  {
    // The attachments are taken from the deck once, here. Slides added to the deck later do not
    // reach this message.
    this(recipient, body, slideDeck.asAttachments(), sentTimeMillis, subscriptionId, expiresIn, distributionType,
         outgoingQuote, sharedContacts, sharedLocation, deleteMessages, deletedMessages, link, formattedText, -1,
         owner, mentions, linkPreviews, scheduledMessage, serverTimestamp, null, false);
  }

  /**
   * The copy reads fields, not the overridable is* methods, so a subclass's override is not
   * carried into the copy; the class of the new object decides those answers. Lists are shared
   * with the original, not duplicated.
   */
  public OutgoingMediaMessage(OutgoingMediaMessage that) {
    this(that.recipient, that.body, that.attachments, that.sentTimeMillis, that.subscriptionId, that.expiresIn,
         that.distributionType, that.outgoingQuote, that.sharedContacts, that.sharedLocation, that.deleteMessages,
         that.deletedMessages, that.link, that.formattedText, that.editTimestamp, that.owner, that.mentions,
         that.linkPreviews, that.scheduledMessage, that.serverTimestamp, that.dangerousUrls, that.emergency);
  }

  public Recipient getRecipient()                { return recipient; }
  public String getBody()                        { return body; }
  /**
   * This returns the stored list itself, so changes a caller makes to it change the message.
   */
  public List<Attachment> getAttachments()       { return attachments; }
  public long getSentTimeMillis()                { return sentTimeMillis; }
  public int getDistributionType()               { return distributionType; }
  public int getSubscriptionId()                 { return subscriptionId; }
  public long getExpiresIn()                     { return expiresIn; }
  public @Nullable QuoteModel getOutgoingQuote() { return outgoingQuote; }
  public @NonNull List<Contact> getSharedContacts() { return sharedContacts; }
  public @Nullable Place getSharedLocation()     { return sharedLocation; }
  public boolean isDeleteMessages()              { return deleteMessages; }
  public List<String> getDeletedMessages()       { return deletedMessages; }
  public boolean isLink()                        { return link; }
  public boolean isFormattedText()               { return formattedText; }
  /**
   * Both other constructors pass -1 here.
   */
  public long getEditTimestamp()                 { return editTimestamp; }
  public @Nullable String getOwner()             { return owner; }
  public @NonNull List<Mention> getMentions()    { return mentions; }
  public @NonNull List<LinkPreview> getLinkPreviews() { return linkPreviews; }
  public boolean isScheduledMessage()            { return scheduledMessage; }
  public long getServerTimestamp()               { return serverTimestamp; }
  public @Nullable String getDangerousUrls()     { return dangerousUrls; }
  public boolean isEmergency()                   { return emergency; }

  /**
   * Answers true as soon as the message holds at least one link preview. For example, one preview
   * gives true and none gives false.
   */
  public boolean isLinkPreview() {
    return !linkPreviews.isEmpty();
  }

  /**
   * Answers false for this class. OutgoingGroupMediaMessage overrides isGroup to answer true, and
   * OutgoingEmergencyMediaMessage overrides isEmergency to answer true.
   */
  public boolean isSecure() {
    return false;
  }

  public boolean isGroup() {
    return false;
  }

  public boolean isExpirationUpdate() {
    return false;
  }

  public boolean isScreenshotTaken() {
    return false;
  }
}
