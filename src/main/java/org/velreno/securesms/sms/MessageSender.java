/*
 * Sends what the user writes: stores the outgoing message (text or media) in its conversation
 * (making the thread when there is none yet) and queues the jobs that send it through the service,
 * to a person or to a group or channel. Gives the thread.
 */
package org.velreno.securesms.sms;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.attachments.DatabaseAttachment;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.jobs.AttachmentUploadJob;
import org.velreno.securesms.jobs.PushMediaSendJob;
import org.velreno.securesms.jobs.PushTextSendJob;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.mms.MmsException;
import org.velreno.securesms.mms.OutgoingGroupMediaMessage;
import org.velreno.securesms.mms.OutgoingMediaMessage;
import org.velreno.securesms.recipients.Recipient;

import java.util.LinkedList;
import java.util.List;

public class MessageSender {

  private static final String TAG = Log.tag(MessageSender.class);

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

  /**
   * Stores an outgoing media message and queues its sending: each attachment is uploaded first
   * (AttachmentUploadJob), then the message goes out (PushMediaSendJob). Gives the thread.
   */
  public static long send(@NonNull Context context, @NonNull OutgoingMediaMessage message, long threadId,
                          @Nullable InsertListener insertListener)
  {
    try {
      Recipient recipient = message.getRecipient();
      long      thread    = threadId == -1 ? DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient) : threadId;
      long      messageId = message instanceof OutgoingGroupMediaMessage
                            ? DatabaseFactory.getMmsDatabase(context).insertGroupMessageOutbox(null, (OutgoingGroupMediaMessage) message, thread, -1, false, false)
                            : DatabaseFactory.getMmsDatabase(context).insertMessageOutbox(null, message, thread, null);

      if (insertListener != null) insertListener.onComplete();

      if (isGroupAction(message)) DatabaseFactory.getMmsDatabase(context).markAsSent(messageId, true);
      else                        sendMediaPush(context, recipient, messageId, message.getExpiresIn());
      return thread;
    } catch (MmsException e) {
      Log.w(TAG, e);
      return threadId;
    }
  }

  /** Sends a stored forward: a media message with its attachments uploaded first, else a text. */
  public static void forward(@NonNull Context context, @NonNull Recipient recipient, long messageId, long expiresIn,
                             boolean isKeyExchange, boolean isMedia, boolean isPushPreview, long dateSent)
  {
    if (isMedia) sendMediaPush(context, recipient, messageId, expiresIn);
    else         ApplicationDependencies.getJobManager().add(new PushTextSendJob(messageId, recipient));
  }

  /** Sends a stored message made from what another app shared, as forward does. */
  public static void shareExtension(@NonNull Context context, @NonNull Recipient recipient, long messageId, boolean isKeyExchange,
                                    long expiresIn, boolean isMedia, long sentTimestamp)
  {
    forward(context, recipient, messageId, expiresIn, isKeyExchange, isMedia, false, sentTimestamp);
  }

  /** Group updates and quits reach the members through the group's own operations (GroupManagerV2). */
  private static boolean isGroupAction(@NonNull OutgoingMediaMessage message) {
    return message instanceof OutgoingGroupMediaMessage &&
           (((OutgoingGroupMediaMessage) message).isGroupUpdate() || ((OutgoingGroupMediaMessage) message).isGroupQuit());
  }

  private static void sendMediaPush(@NonNull Context context, @NonNull Recipient recipient, long messageId, long expiresIn) {
    List<AttachmentUploadJob> uploads = new LinkedList<>();
    for (DatabaseAttachment attachment : DatabaseFactory.getAttachmentDatabase(context).getAttachmentsForMessage(messageId)) {
      uploads.add(new AttachmentUploadJob(attachment.getAttachmentId(), recipient.getAddress().serialize(), expiresIn, messageId, false));
    }

    PushMediaSendJob send = new PushMediaSendJob(messageId, recipient);
    if (uploads.isEmpty()) ApplicationDependencies.getJobManager().add(send);
    else                   ApplicationDependencies.getJobManager().startChain(uploads).then(send).enqueue();
  }

  /** A text from the debug screens, sent like any other. */
  public static long sendTestMessage(@NonNull Context context, @NonNull OutgoingTextMessage message, long threadId,
                                     @Nullable InsertListener insertListener)
  {
    return send(context, message, threadId, insertListener);
  }
}
