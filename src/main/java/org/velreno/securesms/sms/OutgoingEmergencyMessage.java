package org.velreno.securesms.sms;

/**
 * The text of an emergency call for help (the sender's coordinates), sent encrypted over push and
 * stored marked as emergency.
 */
public class OutgoingEmergencyMessage extends OutgoingTextMessage {

  public OutgoingEmergencyMessage(OutgoingTextMessage base) {
    super(base.getRecipient(), base.getMessageBody(), base.getExpiresIn(), base.getSubscriptionId(), base.getOwner(),
          base.isFormattedText(), base.isLink());
  }

  @Override
  public boolean isSecureMessage() {
    return true;
  }

  @Override
  public boolean isEmergency() {
    return true;
  }
}
