/*
 * Adds an attachment slide deck to the shared message record and answers media and link-preview
 * questions from that deck. The constructor fills the base record with mostly fixed zero, false or
 * empty values, applies the thread id and type through setters after super returns, and then keeps
 * the deck. containsMediaSlide and isMediaPending hand off to the deck. isLinkPreview depends only
 * on getLinkPreviews, which returns an empty list here, so it is false unless a subclass overrides
 * that method.
 */
package org.velreno.securesms.database.model;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.velreno.securesms.database.documents.IdentityKeyMismatch;
import org.velreno.securesms.database.documents.NetworkFailure;
import org.velreno.securesms.linkPreview.LinkPreview;
import org.velreno.securesms.mms.SlideDeck;
import org.velreno.securesms.recipients.Recipient;

/**
 * A message of the mms table: a message record with the slides of its attachments.
 */
public abstract class MmsMessageRecord extends MessageRecord {

  /**
   * Final and set once in the constructor, so every media query on this record reads the same
   * deck.
   */
  private final @NonNull SlideDeck slideDeck;

  MmsMessageRecord(Context context, long id, String body, Recipient conversationRecipient, Recipient individualRecipient,
                   int recipientDeviceId, long dateSent, long dateReceived, long threadId, long type,
                   int deliveryReceiptCount, int readReceiptCount, List<IdentityKeyMismatch> mismatches,
                   List<NetworkFailure> failures, int subscriptionId, long expiresIn, long expireStarted,
                   @NonNull SlideDeck slideDeck, @NonNull List<ReactionRecordModel> reactions, boolean forward)
  {
    // The base takes expireStarted, readReceiptCount and deliveryReceiptCount in that order, which
    // differs from this constructor's parameter order. The argument order is therefore deliberate
    // and must not be aligned with the parameter list. expiresIn > 0 becomes a flag: 0 gives false
    // and 30000 gives true. The slide count and reaction count come from the arguments, so a null
    // slideDeck or reactions throws a NullPointerException before any field is set.
    super(context, id, body, conversationRecipient, individualRecipient, recipientDeviceId, dateSent, dateReceived,
          expireStarted, readReceiptCount, deliveryReceiptCount, expiresIn, mismatches, failures, subscriptionId,
          0, 0, 0, null, 0, false, false, 0, false, false, 0, 0, Collections.emptyList(), null, false, expiresIn > 0,
          slideDeck.getSlides().size(), reactions, reactions.size(), 0, 0, 0, false, 0, null, false, false, forward, 0,
          false, false, new LinkedList<>());
    this.slideDeck = slideDeck;
    // The thread id and type are not passed to the base constructor, so they only take effect
    // through these setters once super has returned.
    setThreadId(threadId);
    setType(type);
  }

  @Override
  public boolean isMms() {
    return true;
  }

  public @NonNull SlideDeck getSlideDeck() {
    return slideDeck;
  }

  /** The previews of the links it carries; a media message (MediaMmsMessageRecord) keeps them. */
  public @NonNull List<LinkPreview> getLinkPreviews() {
    return Collections.emptyList();
  }

  public boolean isLinkPreview() {
    // True only when getLinkPreviews returns a non-empty list. With this class's empty list the
    // result is false.
    return !getLinkPreviews().isEmpty();
  }

  public boolean containsMediaSlide() {
    return slideDeck.containsMediaSlide();
  }

  @Override
  public boolean isMediaPending() {
    // The pending state comes from the deck alone, so a record whose slides are all settled
    // reports false.
    return slideDeck.isMediaPending();
  }
}
