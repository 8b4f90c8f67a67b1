/*
 * Sends one stored outgoing text (sms table) to its recipient through the service, sealed for
 * each of their devices, and marks it sent; a disappearing message's timer starts then. Texts to
 * one recipient go out in order (one queue per recipient).
 */
package org.velreno.securesms.jobs;

import androidx.annotation.NonNull;

import org.ApplicationContext;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.SmsDatabase;
import org.velreno.securesms.database.model.SmsMessageRecord;
import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.jobmanager.Data;
import org.velreno.securesms.jobmanager.Job;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.recipients.Recipient;
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;

import java.util.concurrent.TimeUnit;

/**
 * The job stores only the message id; the record is read again from the sms table on each run, and
 * serialize() with Factory carry the id across restarts.
 */
public class PushTextSendJob extends PushSendJob {

  public static final String KEY = "PushTextSendJob";

  private static final String TAG = Log.tag(PushTextSendJob.class);

  /**
   * serialize() writes the id under this key and Factory.create reads it back, so the two must use
   * the same name.
   */
  private static final String KEY_MESSAGE_ID = "message_id";

  private final long messageId;

  public PushTextSendJob(long messageId, @NonNull Recipient recipient) {
    // The queue is the recipient's serialized address, so texts to one recipient run one after
    // another. The job waits for a network, may retry without limit and expires after one day,
    // which is 86,400,000 ms.
    this(new Job.Parameters.Builder()
                            .setQueue(recipient.getAddress().serialize())
                            .addConstraint("NetworkConstraint")
                            .setLifespan(TimeUnit.DAYS.toMillis(1))
                            .setMaxAttempts(Parameters.UNLIMITED)
                            .setMessageId(messageId)
                            .build(),
         messageId);
  }

  private PushTextSendJob(@NonNull Job.Parameters parameters, long messageId) {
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
    SmsDatabase      database = DatabaseFactory.getSmsDatabase(context);
    SmsMessageRecord record   = database.getMessage(messageId);

    // expiresIn is kept in milliseconds and sent in whole seconds, truncated: 30,000 ms becomes 30
    // and 1,500 ms becomes 1.
    SignalServiceDataMessage message = SignalServiceDataMessage.newBuilder()
                                                               .withTimestamp(record.getDateSent())
                                                               .withBody(record.getBody())
                                                               .withExpiration((int) (record.getExpiresIn() / 1000))
                                                               .asFormattedText(record.isFormattedText())
                                                               .build();

    // A group recipient goes through sendToGroup with the group's address; any other recipient is
    // sent to directly at the individual recipient's address.
    if (record.getRecipient().isGroupRecipient()) sendToGroup(record.getRecipient().getAddress(), message);
    else                                          ApplicationDependencies.getSignalServiceMessageSender().sendMessage(getPushAddress(record.getIndividualRecipient().getAddress()), message);
    // Reached only when the send returns without throwing; a throw skips both this mark and the
    // timer below.
    database.markAsSent(messageId, true);

    // The deletion timer starts after sending and uses the full expiresIn in milliseconds; a zero
    // value means no timer.
    if (record.getExpiresIn() > 0) {
      ApplicationContext.getInstance(context).getExpiringMessageManager().scheduleDeletion(messageId, false, record.getExpiresIn());
    }
  }

  @Override
  protected boolean onShouldRetry(@NonNull Exception e) {
    // Only PushNetworkException leads to a retry; any other exception ends the job and leads to
    // onFailure.
    return e instanceof PushNetworkException;
  }

  @Override
  public void onFailure() {
    Log.w(TAG, "Could not send message " + messageId);
    // The stored message is marked as failed to send.
    DatabaseFactory.getSmsDatabase(context).markAsSentFailed(messageId);
  }

  public static final class Factory implements Job.Factory<PushTextSendJob> {
    @Override
    public @NonNull PushTextSendJob create(@NonNull Parameters parameters, @NonNull Data data) {
      // Only the message id is restored from data; queue, constraints and limits come back inside
      // parameters.
      return new PushTextSendJob(parameters, data.getLong(KEY_MESSAGE_ID));
    }
  }
}
