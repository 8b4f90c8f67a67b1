/*
 * The handle of one foreground task of GenericForegroundService: it updates the task's
 * notification (progress, or a notification made elsewhere) and ends the task when closed.
 */
package org.velreno.securesms.service;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;

import java.io.Closeable;

/**
 * Each controller owns one task id. Its updates replace only that task's entry in
 * GenericForegroundService, and close removes the entry.
 */
public class NotificationController implements Closeable {

  private final Context context;
  private final int     id;
  private final String  channelId;
  private final String  title;

  /**
   * Package-private: startForegroundTask creates controllers after it assigns the id. The
   * application context is held so that no activity is kept alive by a long task.
   */
  NotificationController(@NonNull Context context, int id, @NonNull String channelId, @NonNull String title) {
    this.context   = context.getApplicationContext();
    this.id        = id;
    this.channelId = channelId;
    this.title     = title;
  }

  public void setIndeterminateProgress() {
    GenericForegroundService.update(context, id, build(0, 0, true));
  }

  public void setProgress(long max, long progress) {
    // The notification progress bar takes ints, so long values are divided down to fit. For max =
    // 5,000,000,000: 5e9 / 2,147,483,648 = 2, so divisor = 3, max becomes 1,666,666,666 and
    // progress 2,500,000,000 becomes 833,333,333. Any max up to Integer.MAX_VALUE gives divisor 1.
    long divisor = max / ((long) Integer.MAX_VALUE + 1) + 1;
    GenericForegroundService.update(context, id, build((int) (max / divisor), (int) (progress / divisor), false));
  }

  public void setCustomNotification(@NonNull Notification notification) {
    GenericForegroundService.update(context, id, notification);
  }

  @Override
  public void close() {
    // Ends the task. When it was the last one, the service stops and removes its notification.
    GenericForegroundService.stop(context, id);
  }

  @NonNull Notification build(int max, int progress, boolean indeterminate) {
    return GenericForegroundService.builder(context, channelId, title)
                                   .setProgress(max, progress, indeterminate)
                                   .build();
  }
}
