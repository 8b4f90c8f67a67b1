/*
 * Adds what only media messages carry to the message record: part count, shared contacts, an
 * optional shared location, mentions and link previews. The constructor passes the common message
 * values and the slide deck up to MmsMessageRecord, and keeps the media-only lists as final
 * fields. The poll uuid, exam uuid, group body and grouped-media position are set afterwards
 * through setters, and stay null or 0 until then.
 */
package org.velreno.securesms.database.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.velreno.securesms.components.location.Place;
import org.velreno.securesms.contactshare.Contact;
import org.velreno.securesms.database.documents.IdentityKeyMismatch;
import org.velreno.securesms.database.documents.NetworkFailure;
import org.velreno.securesms.linkPreview.LinkPreview;
import org.velreno.securesms.mms.SlideDeck;
import org.velreno.securesms.recipients.Recipient;

/**
 * A media message: its slides, shared contacts or location, mentions, link previews, and the poll
 * or exam it carries.
 */
public class MediaMmsMessageRecord extends MmsMessageRecord {

  /**
   * Given by the caller as it stands; nothing here checks it against the slide deck.
   */
  private final int               partCount;
  private final List<Contact>     sharedContacts;
  private final Place             sharedLocation;
  private final List<Mention>     mentions;
  private final List<LinkPreview> linkPreviews;

  /**
   * These stay null (the strings) or 0 (the numbers) until a reader sets them.
   */
  private String pollUuid;
  private String examUuid;
  private String groupBody;
  private int    groupedMedia;
  private long   groupedMediaId;

  public MediaMmsMessageRecord(Context context, long id, Recipient conversationRecipient, Recipient individualRecipient,
                               int recipientDeviceId, long dateSent, long dateReceived, int deliveryReceiptCount,
                               long threadId, String body, @NonNull SlideDeck slideDeck, int partCount, long box,
                               List<IdentityKeyMismatch> mismatches, List<NetworkFailure> failures, int subscriptionId,
                               long expiresIn, long expireStarted, int readReceiptCount,
                               @NonNull List<Contact> sharedContacts, @Nullable Place sharedLocation,
                               @NonNull List<Mention> mentions, @NonNull List<LinkPreview> linkPreviews,
                               @NonNull List<ReactionRecordModel> reactions, boolean forward)
  {
    // The type value (box) and the delivery and read counts go up the chain; DisplayRecord's is*
    // checks later read them from there.
    super(context, id, body, conversationRecipient, individualRecipient, recipientDeviceId, dateSent, dateReceived,
          threadId, box, deliveryReceiptCount, readReceiptCount, mismatches, failures, subscriptionId, expiresIn,
          expireStarted, slideDeck, reactions, forward);
    // The lists are stored as given and not copied, so a caller that changes them afterwards
    // changes this record.
    this.partCount      = partCount;
    this.sharedContacts = sharedContacts;
    this.sharedLocation = sharedLocation;
    this.mentions       = mentions;
    this.linkPreviews   = linkPreviews;
  }

  public int getPartCount() {
    return partCount;
  }

  public @NonNull List<Contact> getSharedContacts() {
    return sharedContacts;
  }

  public @Nullable Place getSharedLocation() {
    return sharedLocation;
  }

  public @NonNull List<Mention> getMentions() {
    return mentions;
  }

  public @NonNull List<LinkPreview> getLinkPreviews() {
    return linkPreviews;
  }

  /**
   * Overrides the link-flag answer of MessageRecord: a media record counts as a link preview
   * exactly when its list of previews is not empty.
   */
  public boolean isLinkPreview() {
    return !linkPreviews.isEmpty();
  }

  public @Nullable String getPollUuid()           { return pollUuid; }
  public void setPollUuid(String pollUuid)        { this.pollUuid = pollUuid; }
  public @Nullable String getExamUuid()           { return examUuid; }
  public void setExamUuid(String examUuid)        { this.examUuid = examUuid; }
  public @Nullable String getGroupBody()          { return groupBody; }
  public void setGroupBody(String groupBody)      { this.groupBody = groupBody; }

  /** 0 outside a media group; 2 on the group's leading row, 1 on the others. */
  public int getGroupedMedia()                    { return groupedMedia; }
  public void setGroupedMedia(int groupedMedia)   { this.groupedMedia = groupedMedia; }
  public long getGroupedMediaId()                 { return groupedMediaId; }
  /**
   * Stays 0 until a reader sets it, the same default as a record outside any media group.
   */
  public void setGroupedMediaId(long id)          { this.groupedMediaId = id; }
}
