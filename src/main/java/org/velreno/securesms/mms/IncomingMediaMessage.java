/*
 * Holds a received media message as plain values, built by one of two constructors. The first
 * takes ready Attachment objects and an optional group address, and leaves the quote, owner and
 * shared location null and the contact, mention and preview lists empty. The second unpacks
 * service-layer optionals: it encodes the group through GroupUtil, turns service attachments into
 * pointer attachments, and replaces absent values with null or an empty list. After construction
 * only the exam uuid and the dangerous urls can change, through their setters.
 */
package org.velreno.securesms.mms;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.velreno.securesms.attachments.Attachment;
import org.velreno.securesms.attachments.PointerAttachment;
import org.velreno.securesms.components.location.Place;
import org.velreno.securesms.contactshare.Contact;
import org.velreno.securesms.database.Address;
import org.velreno.securesms.database.model.Mention;
import org.velreno.securesms.linkPreview.LinkPreview;
import org.velreno.securesms.util.GroupUtil;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachment;
import org.whispersystems.signalservice.api.messages.SignalServiceGroup;

/**
 * A media message that arrived: from whom, in which group, its body and attachments (pointers
 * still to download, or local files), quote, shared contacts or location, mentions and previews.
 */
public class IncomingMediaMessage {

  private final Address           from;
  /**
   * This is the serialized group address, and null when the message is not from a group.
   * isGroupMessage relies on that null.
   */
  private final Address           groupId;
  private final String            body;
  private final long              sentTimeMillis;
  private final int               subscriptionId;
  private final long              expiresIn;
  private final boolean           expirationUpdate;
  private final boolean           forward;
  private final QuoteModel        quote;
  private final String            owner;
  private final long              serverTimestamp;
  private final boolean           formattedText;
  private final boolean           link;
  private final String            pollUuid;
  /**
   * These two fields are not final and stay null until their setters run.
   */
  private String                  examUuid;
  private String                  dangerousUrls;
  private final Place             sharedLocation;
  /**
   * Each list is created here, so the getters never return null even when a constructor adds
   * nothing.
   */
  private final List<Attachment>  attachments    = new LinkedList<>();
  private final List<Contact>     sharedContacts = new LinkedList<>();
  private final List<Mention>     mentions       = new LinkedList<>();
  private final List<LinkPreview> linkPreviews   = new LinkedList<>();

  public IncomingMediaMessage(Address from, Optional<Address> groupId, String body, long sentTimeMillis,
                              List<Attachment> attachments, int subscriptionId, long expiresIn,
                              boolean expirationUpdate, boolean forward, long serverTimestamp,
                              @Nullable String pollUuid, boolean formattedText)
  {
    this.from             = from;
    // An absent group becomes null, so isGroupMessage answers false.
    this.groupId          = groupId.orNull();
    this.body             = body;
    this.sentTimeMillis   = sentTimeMillis;
    this.subscriptionId   = subscriptionId;
    this.expiresIn        = expiresIn;
    this.expirationUpdate = expirationUpdate;
    this.forward          = forward;
    // This constructor takes no quote, owner, link flag or shared location, so those stay null or
    // false.
    this.quote            = null;
    this.owner            = null;
    this.serverTimestamp  = serverTimestamp;
    this.formattedText    = formattedText;
    this.link             = false;
    this.pollUuid         = pollUuid;
    this.sharedLocation   = null;
    // The attachments are copied into this message's own list, so later changes to the caller's
    // list do not show here. A null list throws NullPointerException.
    this.attachments.addAll(attachments);
  }

  public IncomingMediaMessage(Address from, long sentTimeMillis, int subscriptionId, long expiresIn,
                              boolean expirationUpdate, boolean forward, Optional<String> relay, Optional<String> body,
                              Optional<SignalServiceGroup> group, Optional<List<SignalServiceAttachment>> attachments,
                              Optional<QuoteModel> quote, Optional<List<Contact>> sharedContacts,
                              Optional<Place> sharedLocation, @Nullable String owner, Optional<List<Mention>> mentions,
                              Optional<List<LinkPreview>> linkPreviews, long serverTimestamp, boolean formattedText,
                              boolean link)
  {
    this.from             = from;
    this.body             = body.orNull();
    this.sentTimeMillis   = sentTimeMillis;
    this.subscriptionId   = subscriptionId;
    this.expiresIn        = expiresIn;
    this.expirationUpdate = expirationUpdate;
    this.forward          = forward;
    this.quote            = quote.orNull();
    this.owner            = owner;
    this.serverTimestamp  = serverTimestamp;
    this.formattedText    = formattedText;
    this.link             = link;
    // Only the first constructor takes a poll uuid, so messages built here never carry one.
    this.pollUuid         = null;
    this.sharedLocation   = sharedLocation.orNull();

    if (group.isPresent()) {
      // GlideUtil is not involved here: GroupUtil encodes the raw group id together with the
      // channel flag, and the result is stored as an Address, so groupId keeps the encoded form
      // rather than the SignalServiceGroup.
      this.groupId = Address.fromSerialized(GroupUtil.getEncodedIdChannelOrGroup(group.get().getGroupId(), group.get().isChannel()));
    } else {
      this.groupId = null;
    }

    // Each service attachment becomes a PointerAttachment, which stands for data that still has to
    // be downloaded.
    this.attachments.addAll(PointerAttachment.forPointers(attachments));
    // An absent Optional falls back to an empty list. For example, with no mentions sent,
    // getMentions returns a list of size 0 rather than null.
    this.sharedContacts.addAll(sharedContacts.or(Collections.emptyList()));
    this.mentions.addAll(mentions.or(Collections.emptyList()));
    this.linkPreviews.addAll(linkPreviews.or(Collections.emptyList()));
  }

  public Address getFrom()                        { return from; }
  public @Nullable Address getGroupId()           { return groupId; }
  public String getBody()                         { return body; }
  public long getSentTimeMillis()                 { return sentTimeMillis; }
  public int getSubscriptionId()                  { return subscriptionId; }
  public long getExpiresIn()                      { return expiresIn; }
  public boolean isExpirationUpdate()             { return expirationUpdate; }
  public boolean isForward()                      { return forward; }
  public @Nullable QuoteModel getQuote()          { return quote; }
  public @Nullable String getOwner()              { return owner; }
  public long getServerTimestamp()                { return serverTimestamp; }
  public boolean isFormattedText()                { return formattedText; }
  public boolean isLink()                         { return link; }
  public @Nullable String getPollUuid()           { return pollUuid; }
  public @Nullable String getExamUuid()           { return examUuid; }
  public void setExamUuid(@Nullable String examUuid) { this.examUuid = examUuid; }
  public @Nullable String getDangerousUrls()      { return dangerousUrls; }
  public void setDangerousUrls(@Nullable String urls) { this.dangerousUrls = urls; }
  public @Nullable Place getSharedLocation()      { return sharedLocation; }
  /**
   * These getters return the message's own lists rather than copies, so any change a caller makes
   * changes the message too.
   */
  public @NonNull List<Attachment> getAttachments()      { return attachments; }
  public @NonNull List<Contact> getSharedContacts()      { return sharedContacts; }
  public @NonNull List<Mention> getMentions()            { return mentions; }
  public @NonNull List<LinkPreview> getLinkPreviews()    { return linkPreviews; }

  public boolean isGroupMessage() {
    return groupId != null;
  }
}
