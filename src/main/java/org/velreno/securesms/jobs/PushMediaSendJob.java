/*
 * Sends one stored outgoing media message (mms table): to a person sealed for each of their
 * devices, to a group or channel sealed with its key; its attachments were uploaded before by
 * AttachmentUploadJob and go as pointers. Marks it sent, or failed once it can't be sent.
 */
package org.velreno.securesms.jobs;

import androidx.annotation.NonNull;

import org.ApplicationContext;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.MmsDatabase;
import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.jobmanager.Data;
import org.velreno.securesms.jobmanager.Job;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.mms.OutgoingMediaMessage;
import org.velreno.securesms.recipients.Recipient;
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;

import java.util.concurrent.TimeUnit;

/**
 * Only the message id is stored; the message, its recipient and attachments are read again from
 * the MMS database each time the job runs.
 */
public class PushMediaSendJob extends PushSendJob {

  public static final String KEY = "PushMediaSendJob";

  private static final String TAG = Log.tag(PushMediaSendJob.class);

  private static final String KEY_MESSAGE_ID = "message_id";

  private final long messageId;

  public PushMediaSendJob(long messageId, @NonNull Recipient recipient) {
    // The queue is the recipient's serialized address, so send jobs for one recipient share a
    // queue while other recipients use others. Attempts are unlimited, so the one-day lifespan is
    // the only limit set here.
    this(new Job.Parameters.Builder()
                            .setQueue(recipient.getAddress().serialize())
                            .addConstraint("NetworkConstraint")
                            .setLifespan(TimeUnit.DAYS.toMillis(1))
                            .setMaxAttempts(Parameters.UNLIMITED)
                            .setMessageId(messageId)
                            .build(),
         messageId);
  }

  /**
   * Used by the public constructor and by Factory when a stored job is rebuilt.
   */
  private PushMediaSendJob(@NonNull Job.Parameters parameters, long messageId) {
    super(parameters);
    this.messageId = messageId;
  }

  @Override
  public @NonNull Data serialize() {
    return new Data.Builder().putLong(KEY_MESSAGE_ID, messageId).build();
  }

  @Override
  public @NonNull String getFactoryKey() {
    return KEY;
  }

  @Override
  protected void onPushSend() throws Exception {
    MmsDatabase          database = DatabaseFactory.getMmsDatabase(context);
    // Read at run time, so a retry sends the message as it is stored then.
    OutgoingMediaMessage message  = database.getOutgoingMessage(messageId);

    // Expiry goes in seconds: getExpiresIn() is in milliseconds, so 86,400,000 becomes 86,400, and
    // any part below a second is dropped by the integer division.
    SignalServiceDataMessage data = SignalServiceDataMessage.newBuilder()
                                                            .withTimestamp(message.getSentTimeMillis())
                                                            .withBody(message.getBody())
                                                            .withAttachments(getAttachmentPointersFor(message.getAttachments(), false, message.isLinkPreview()))
                                                            .withExpiration((int) (message.getExpiresIn() / 1000))
                                                            .asFormattedText(message.isFormattedText())
                                                            .build();

    // A group recipient goes through sendToGroup with the group address; anyone else gets one
    // sendMessage to the recipient's push address.
    if (message.getRecipient().isGroupRecipient()) {
      sendToGroup(message.getRecipient().getAddress(), data);
    } else {
      ApplicationDependencies.getSignalServiceMessageSender().sendMessage(getPushAddress(message.getRecipient().getAddress()), data);
    }
    // Reached only when the send returned; a thrown exception skips markAsSent and the expiry
    // timer, leaving the message for a retry or onFailure.
    database.markAsSent(messageId, true);

    // The expiry countdown starts here, after sending, not when the message was written; a message
    // with expiresIn 0 gets none.
    if (message.getExpiresIn() > 0) {
      ApplicationContext.getInstance(context).getExpiringMessageManager().scheduleDeletion(messageId, true, message.getExpiresIn());
    }
  }

  @Override
  protected boolean onShouldRetry(@NonNull Exception e) {
    // Only PushNetworkException retries; any other exception goes straight to onFailure.
    return e instanceof PushNetworkException;
  }

  @Override
  public void onFailure() {
    Log.w(TAG, "Could not send message " + messageId);
    DatabaseFactory.getMmsDatabase(context).markAsSentFailed(messageId);
  }

  public static final class Factory implements Job.Factory<PushMediaSendJob> {
    @Override
    public @NonNull PushMediaSendJob create(@NonNull Parameters parameters, @NonNull Data data) {
      // Reads back the id serialize() wrote under the same key.
      return new PushMediaSendJob(parameters, data.getLong(KEY_MESSAGE_ID));
    }
  }
}
