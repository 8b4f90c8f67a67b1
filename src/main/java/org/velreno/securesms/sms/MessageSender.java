/*
 * Sends what the user writes: stores the outgoing message in its conversation (making the thread
 * when there is none yet) and queues the job that sends it through the service. Gives the thread.
 */
package org.velreno.securesms.sms;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.jobs.PushTextSendJob;
import org.velreno.securesms.recipients.Recipient;

public class MessageSender {

  /** Told once the message is stored, before it is sent. */
  public interface InsertListener {
    void onComplete();
  }

  public static long send(@NonNull Context context, @NonNull OutgoingTextMessage message, long threadId,
                          @Nullable InsertListener insertListener)
  {
    return send(context, message, System.currentTimeMillis(), threadId, insertListener, -1);
  }

  /** The same, sent at date (the message's timestamp) with the server's time for it. */
  public static long send(@NonNull Context context, @NonNull OutgoingTextMessage message, long date, long threadId,
                          @Nullable InsertListener insertListener, long serverTimestamp)
  {
    Recipient recipient = message.getRecipient();
    long      thread    = threadId == -1 ? DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient) : threadId;
    long      messageId = DatabaseFactory.getSmsDatabase(context).insertMessageOutbox(null, thread, message, date, null, -1, serverTimestamp, false);

    if (insertListener != null) insertListener.onComplete();

    ApplicationDependencies.getJobManager().add(new PushTextSendJob(messageId, recipient));
    return thread;
  }

  /** A text from the debug screens, sent like any other. */
  public static long sendTestMessage(@NonNull Context context, @NonNull OutgoingTextMessage message, long threadId,
                                     @Nullable InsertListener insertListener)
  {
    return send(context, message, threadId, insertListener);
  }
}
