/*
 * Holds an immutable outgoing text: its recipient, body, expiry, subscription id, owner and two
 * formatting flags. Every type predicate here answers false, and the subclasses override one or
 * more of them to mark the message as secure, emergency or emergency contact.
 */
package org.velreno.securesms.sms;

import androidx.annotation.Nullable;

import org.velreno.securesms.recipients.Recipient;

/**
 * A text message on its way out: to whom, what, how long it lives, and whose forward it is.
 */
public class OutgoingTextMessage {

  private final Recipient recipient;
  private final String    message;
  private final long      expiresIn;
  private final int       subscriptionId;
  private final String    owner;
  private final boolean   formattedText;
  private final boolean   link;

  /**
   * The public constructor always leaves owner null; only this class and its subclasses can set
   * owner, through the protected constructor.
   */
  public OutgoingTextMessage(Recipient recipient, String message, long expiresIn, int subscriptionId,
                             boolean formattedText, boolean link)
  {
    this(recipient, message, expiresIn, subscriptionId, null, formattedText, link);
  }

  /**
   * Stores each argument as given with no checks, so a null recipient or body passes straight
   * through to the getters.
   */
  protected OutgoingTextMessage(Recipient recipient, String message, long expiresIn, int subscriptionId,
                                @Nullable String owner, boolean formattedText, boolean link)
  {
    this.recipient      = recipient;
    this.message        = message;
    this.expiresIn      = expiresIn;
    this.subscriptionId = subscriptionId;
    this.owner          = owner;
    this.formattedText  = formattedText;
    this.link           = link;
  }

  public Recipient getRecipient() {
    return recipient;
  }

  public String getMessageBody() {
    return message;
  }

  public long getExpiresIn() {
    return expiresIn;
  }

  public int getSubscriptionId() {
    return subscriptionId;
  }

  /** The forward queue the message belongs to, or null. */
  public @Nullable String getOwner() {
    return owner;
  }

  public boolean isFormattedText() {
    return formattedText;
  }

  public boolean isLink() {
    return link;
  }

  /**
   * All four predicates answer false in this base class, so a plain OutgoingTextMessage is none of
   * these kinds.
   */
  public boolean isKeyExchange() {
    return false;
  }

  public boolean isSecureMessage() {
    return false;
  }

  public boolean isEmergency() {
    return false;
  }

  public boolean isEmergencyContact() {
    return false;
  }
}
