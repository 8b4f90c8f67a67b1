package org.velreno.securesms.sms;

/**
 * An incoming message that starts a new session under a new identity; its body is the serialized
 * ciphertext, kept until the user accepts the new safety number.
 */
public class IncomingPreKeyBundleMessage extends IncomingTextMessage {

  private final boolean legacy;

  public IncomingPreKeyBundleMessage(IncomingTextMessage base, String newBody, boolean legacy) {
    super(base, newBody);
    this.legacy = legacy;
  }

  @Override
  public boolean isLegacyPreKeyBundle() {
    return legacy;
  }

  @Override
  public boolean isContentPreKeyBundle() {
    return !legacy;
  }
}
