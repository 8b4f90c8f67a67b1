/*
 * The message notifications: one notification on the messages channel summing up the unread
 * messages (sender and text as far as the privacy setting allows), rebuilt whenever messages come
 * in or are read; and the progress and end notifications of the HTML chat export.
 */
package org.velreno.securesms.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.msb.vatan.R;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.MmsSmsDatabase;
import org.velreno.securesms.database.model.MessageRecord;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.util.TextSecurePreferences;

import java.util.LinkedList;
import java.util.List;

public class MessageNotifier {

  private static final String TAG = Log.tag(MessageNotifier.class);

  /**
   * Fixed ids for the notifications posted or cancelled here; posting again under an id replaces
   * the notification already shown.
   */
  public static final int MESSAGE_NOTIFICATION_ID     = 1338;
  public static final int REMINDER_NOTIFICATION_ID    = 1339;
  public static final int HTML_BACKUP_NOTIFICATION_ID = 1340;

  /**
   * Caps the lines in the expanded view; the title and number still count every unread message.
   */
  private static final int MAX_LINES = 5;

  /** Reposts the notification of the unread messages without sound. */
  public static void updateNotification(@NonNull Context context) {
    updateSilentNotification(context, false);
  }

  /** A message came in on the thread: reposts the notification, with sound. */
  public static void updateNotification(@NonNull Context context, long threadId) {
    // Passes true, so the rebuilt notification sounds and vibrates even if one is already showing.
    updateSilentNotification(context, true);
  }

  /** Reposts the notification of the unread messages; signal makes it sound and vibrate. */
  public static void updateSilentNotification(@NonNull Context context, boolean signal) {
    NotificationManagerCompat manager = NotificationManagerCompat.from(context);

    // With notifications turned off, one still showing is cancelled as well, so none lingers after
    // the setting changes.
    if (!TextSecurePreferences.isNotificationsEnabled(context)) {
      manager.cancel(MESSAGE_NOTIFICATION_ID);
      return;
    }

    List<String> lines = new LinkedList<>();
    String       privacy = TextSecurePreferences.getNotificationPrivacy(context);

    // Reads every unread message record; the finally block closes the reader even if building a
    // line throws.
    MmsSmsDatabase.Reader reader = DatabaseFactory.getMmsSmsDatabase(context).readerFor(DatabaseFactory.getMmsSmsDatabase(context).getUnread());
    try {
      MessageRecord record;
      while ((record = reader.getNext()) != null) {
        if (record.isOutgoing()) continue;
        lines.add(line(context, record, privacy));
      }
    } finally {
      reader.close();
    }

    // Nothing unread from others: the notification is cancelled rather than left with a stale
    // count.
    if (lines.isEmpty()) {
      manager.cancel(MESSAGE_NOTIFICATION_ID);
      return;
    }

    String title = context.getResources().getQuantityString(R.plurals.MessageNotifier_new_messages, lines.size(), lines.size());

    NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
    // Shows only the last MAX_LINES lines: with 8 lines the sublist runs from index 3 to 8, the
    // last five; with 3 it starts at 0 and shows all.
    for (String line : lines.subList(Math.max(0, lines.size() - MAX_LINES), lines.size())) style.addLine(line);

    // The collapsed text is the last line. When signal is false the notification is silent and
    // alerts only once, so a repost makes no sound; a tap opens the app if it has a launch entry.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getMessagesChannel(context))
        .setSmallIcon(R.drawable.ic_notifications_24dp)
        .setContentTitle(title)
        .setContentText(lines.get(lines.size() - 1))
        .setStyle(style)
        .setNumber(lines.size())
        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
        .setAutoCancel(true)
        .setOnlyAlertOnce(!signal)
        .setSilent(!signal)
        .setContentIntent(openAppIntent(context));

    notify(context, MESSAGE_NOTIFICATION_ID, builder.build());
  }

  /** Takes away a reminder notification left from an earlier start. */
  public void clearReminder(@NonNull Context context) {
    NotificationManagerCompat.from(context).cancel(REMINDER_NOTIFICATION_ID);
  }

  /**
   * The HTML export's notification for a status: 0 and 1 while exporting (chat and message counts,
   * the attachment being written), 2 finished, 3 failed.
   */
  public static @NonNull Notification getExportHtmlBackup(@NonNull Context context, int chatCount, int currentChat, @Nullable String chatName,
                                                          int messageCount, int currentMessage, int attachmentCount,
                                                          @Nullable String attachmentName, long attachmentSize, long fileSize, int status)
  {
    // Silent so the frequent progress reposts make no sound.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getMessagesChannel(context))
        .setSmallIcon(R.drawable.ic_export_24)
        .setContentIntent(openAppIntent(context))
        .setSilent(true);

    // Finished or failed gets only a title, auto cancel and no progress bar, and is not ongoing,
    // so the user can dismiss it.
    if (status == 2 || status == 3) {
      return builder.setContentTitle(context.getString(status == 2 ? R.string.MessageNotifier_export_finished : R.string.MessageNotifier_export_failed))
                    .setAutoCancel(true)
                    .build();
    }

    // The chat line needs a non-empty chat name; a non-empty attachment name replaces it, so with
    // both set the attachment text shows.
    String text = chatName != null && !chatName.isEmpty()
                  ? context.getString(R.string.MessageNotifier_export_chat_progress, chatName, currentMessage, messageCount)
                  : "";

    if (attachmentName != null && !attachmentName.isEmpty()) {
      text = context.getString(R.string.MessageNotifier_export_attachment_progress, attachmentName, attachmentCount);
    }

    // Ongoing keeps it from being swiped away mid-export. A chatCount of zero or less gives an
    // indeterminate bar and negatives clamp to zero: chatCount 0 with currentChat -1 gives max 0,
    // progress 0, indeterminate.
    return builder.setContentTitle(context.getString(R.string.MessageNotifier_export_progress, currentChat, chatCount))
                  .setContentText(text)
                  .setOngoing(true)
                  .setProgress(Math.max(chatCount, 0), Math.max(currentChat, 0), chatCount <= 0)
                  .build();
  }

  /** Posts the export's notification for the status. */
  public static void notifyExportHtmlBackup(@NonNull Context context, int chatCount, int currentChat, @Nullable String chatName,
                                            int messageCount, int currentMessage, int attachmentCount,
                                            @Nullable String attachmentName, long attachmentSize, long fileSize, int status)
  {
    // One id for every status, so each update replaces the previous export notification, the final
    // one included.
    notify(context, HTML_BACKUP_NOTIFICATION_ID, getExportHtmlBackup(context, chatCount, currentChat, chatName, messageCount, currentMessage,
                                                                     attachmentCount, attachmentName, attachmentSize, fileSize, status));
  }

  /**
   * Builds one inbox line by privacy setting: "none" hides sender and text, "contact" shows only
   * the sender, and any other value or null shows sender and body, with the generic text when the
   * body is empty.
   */
  private static String line(@NonNull Context context, @NonNull MessageRecord record, @Nullable String privacy) {
    String newMessage = context.getString(R.string.MessageNotifier_new_message);

    if ("none".equals(privacy)) return newMessage;

    String sender = record.getIndividualRecipient().toShortString();
    if ("contact".equals(privacy)) return sender + ": " + newMessage;

    CharSequence body = record.getDisplayBody();
    return sender + ": " + (body == null || body.length() == 0 ? newMessage : body);
  }

  /**
   * FLAG_UPDATE_CURRENT reuses the one pending intent for request code 0 with new extras, and
   * FLAG_IMMUTABLE stops others changing it; null when the app has no launch entry, leaving no tap
   * action.
   */
  private static @Nullable PendingIntent openAppIntent(@NonNull Context context) {
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    if (intent == null) return null;
    return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  /**
   * Posting throws SecurityException without the notification permission; it is logged and dropped
   * so callers carry on.
   */
  private static void notify(@NonNull Context context, int id, @NonNull Notification notification) {
    try {
      NotificationManagerCompat.from(context).notify(id, notification);
    } catch (SecurityException e) {
      Log.w(TAG, "No permission to post notifications.");
    }
  }
}
