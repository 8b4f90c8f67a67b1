/*
 * Marks an outgoing text as sent encrypted over push by overriding isSecureMessage; both
 * constructors fix the subscription id at -1.
 */
package org.velreno.securesms.sms;

import androidx.annotation.Nullable;

import org.velreno.securesms.recipients.Recipient;

/**
 * An outgoing text sent end-to-end encrypted over push.
 */
public class OutgoingEncryptedMessage extends OutgoingTextMessage {

  /**
   * Passes no owner and no link flag, so getOwner gives null and isLink gives false.
   */
  public OutgoingEncryptedMessage(Recipient recipient, String body, long expiresIn, boolean formattedText) {
    super(recipient, body, expiresIn, -1, null, formattedText, false);
  }

  public OutgoingEncryptedMessage(Recipient recipient, String body, long expiresIn, @Nullable String owner,
                                  boolean formattedText, boolean link)
  {
    super(recipient, body, expiresIn, -1, owner, formattedText, link);
  }

  @Override
  public boolean isSecureMessage() {
    return true;
  }
}
