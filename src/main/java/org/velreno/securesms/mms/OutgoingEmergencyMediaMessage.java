package org.velreno.securesms.mms;

/**
 * A media message (the sender's location) sent to an emergency contact, encrypted over push.
 */
public class OutgoingEmergencyMediaMessage extends OutgoingSecureMediaMessage {

  public OutgoingEmergencyMediaMessage(OutgoingMediaMessage base) {
    super(base);
  }

  @Override
  public boolean isEmergency() {
    return true;
  }
}
