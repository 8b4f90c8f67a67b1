package org.velreno.securesms.recipients;

/**
 * Told when a recipient's details change, with the changed recipient.
 */
public interface RecipientModifiedListener {
  void onModified(Recipient recipient);
}
