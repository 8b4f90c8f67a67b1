package org.velreno.securesms.sms;

/**
 * An incoming text message that came encrypted over push, with its decrypted body.
 */
public class IncomingEncryptedMessage extends IncomingTextMessage {

  public IncomingEncryptedMessage(IncomingTextMessage base, String newBody) {
    super(base, newBody);
  }

  @Override
  public boolean isSecureMessage() {
    return true;
  }
}
