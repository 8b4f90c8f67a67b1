/*
 * A foreground service that keeps the app running while long tasks (an HTML export, a PTT room)
 * go on, showing the newest task's notification. Each task is started with startForegroundTask
 * and ends when its NotificationController is closed; the service stops with the last one.
 */
package org.velreno.securesms.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import org.msb.vatan.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class GenericForegroundService extends Service {

  /**
   * One notification id for the whole service, so each startForeground call replaces the
   * notification shown, whichever task it belongs to.
   */
  static final int NOTIFICATION_ID = 827353982;

  private static final String ACTION_UPDATE = "update";
  private static final String ACTION_STOP   = "stop";

  /**
   * Hands out task ids starting at 1; incrementAndGet keeps them distinct even when tasks start on
   * different threads.
   */
  private static final AtomicInteger                   NEXT_ID = new AtomicInteger();
  /**
   * Task id to that task's latest notification. Insertion order is kept, and re-putting an
   * existing key does not move it, so the last entry is the most recently started task still
   * running, not the most recently updated one. Guarded by synchronizing on the map itself.
   */
  private static final Map<Integer, Notification> TASKS   = new LinkedHashMap<>();

  public static @NonNull NotificationController startForegroundTask(@NonNull Context context, @NonNull String task, @NonNull String channelId) {
    // Channels exist only from API 26. A channel is created only the first time its id is seen,
    // named after that first task and with low importance.
    if (Build.VERSION.SDK_INT >= 26) {
      NotificationManager manager = context.getSystemService(NotificationManager.class);
      if (manager.getNotificationChannel(channelId) == null) {
        manager.createNotificationChannel(new NotificationChannel(channelId, task, NotificationManager.IMPORTANCE_LOW));
      }
    }
    int id = NEXT_ID.incrementAndGet();
    NotificationController controller = new NotificationController(context, id, channelId, task);
    // The task is registered with an empty, determinate progress bar before the caller gets its
    // controller.
    update(context, id, controller.build(0, 0, false));
    return controller;
  }

  /** Shows [notification] for the task, as the service's notification while it is the newest. */
  static void update(@NonNull Context context, int id, @NonNull Notification notification) {
    synchronized (TASKS) {
      TASKS.put(id, notification);
    }
    // On API 26 and later this requires startForeground to be called soon; onStartCommand does so
    // whenever a task is registered.
    ContextCompat.startForegroundService(context, new Intent(context, GenericForegroundService.class).setAction(ACTION_UPDATE));
  }

  static void stop(@NonNull Context context, int id) {
    synchronized (TASKS) {
      // An unknown or already removed id returns before any intent is sent, so closing a
      // controller twice sends only one stop.
      if (TASKS.remove(id) == null) return;
    }
    context.startService(new Intent(context, GenericForegroundService.class).setAction(ACTION_STOP));
  }

  @Override
  public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
    // The intent's action is not read: update and stop both end up here and recompute from TASKS.
    Notification newest = null;
    synchronized (TASKS) {
      for (Notification notification : TASKS.values()) newest = notification;
    }
    if (newest != null) {
      startForeground(NOTIFICATION_ID, newest);
    } else {
      // No task is left, so the notification is removed and the service ends.
      stopForeground(true);
      stopSelf();
    }
    // The service is not recreated after the process is killed.
    return START_NOT_STICKY;
  }

  @Override
  public @Nullable IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Ongoing keeps the user from dismissing it; only-alert-once keeps repeated progress updates
   * from sounding again.
   */
  static @NonNull NotificationCompat.Builder builder(@NonNull Context context, @NonNull String channelId, @NonNull String title) {
    return new NotificationCompat.Builder(context, channelId)
        .setSmallIcon(R.drawable.ic_notifications_24dp)
        .setContentTitle(title)
        .setOngoing(true)
        .setOnlyAlertOnce(true);
  }
}
