package org.velreno.securesms.sms;

/**
 * Tells a contact they were made one of the sender's emergency contacts; stored as a notice, not
 * as a chat message.
 */
public class OutgoingEmergencyContactMessage extends OutgoingTextMessage {

  public OutgoingEmergencyContactMessage(OutgoingTextMessage base) {
    super(base.getRecipient(), base.getMessageBody(), base.getExpiresIn(), base.getSubscriptionId(), base.getOwner(),
          base.isFormattedText(), base.isLink());
  }

  @Override
  public boolean isSecureMessage() {
    return true;
  }

  @Override
  public boolean isEmergencyContact() {
    return true;
  }
}
