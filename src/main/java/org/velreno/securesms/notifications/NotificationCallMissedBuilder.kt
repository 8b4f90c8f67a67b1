/*
 * Missed-call notifications: one per caller (or group), on the calls channel, opening the app;
 * the call log clears them all.
 */
package org.velreno.securesms.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import org.msb.vatan.R

object NotificationCallMissedBuilder {

  const val CALLS_CHANNEL = "calls"
  private const val MISSED_CALL_TAG = "missed_call"

  /** The channel of call notifications, made when first needed. */
  @JvmStatic
  fun callsChannel(context: Context): String {
    // Channels exist only from API 26; below that the id goes back as is. The channel is made only
    // when absent, so later calls reuse it with whatever settings it has.
    if (Build.VERSION.SDK_INT >= 26) {
      val manager = context.getSystemService(NotificationManager::class.java) ?: return CALLS_CHANNEL
      if (manager.getNotificationChannel(CALLS_CHANNEL) == null) {
        manager.createNotificationChannel(NotificationChannel(CALLS_CHANNEL, context.getString(R.string.notification_channel_calls), NotificationManager.IMPORTANCE_HIGH))
      }
    }
    return CALLS_CHANNEL
  }

  @JvmStatic
  fun notifyMissedCall(context: Context, callerName: String, callerKey: String, isVideo: Boolean, isGroupCall: Boolean) {
    // Group call is checked first, so a group video call shows the group text.
    val text = context.getString(
      when {
        isGroupCall -> R.string.notification_missed_group_call
        isVideo -> R.string.notification_missed_video_call
        else -> R.string.notification_missed_voice_call
      }
    )
    // Null when the app has no launch entry; then no content intent is set.
    val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
    val notification = NotificationCompat.Builder(context, callsChannel(context))
      .setSmallIcon(R.drawable.ic_call_missed_notification)
      .setContentTitle(callerName)
      .setContentText(text)
      .setCategory(NotificationCompat.CATEGORY_MISSED_CALL)
      .setAutoCancel(true)
      .apply { launch?.let { setContentIntent(PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE)) } }
      .build()
    // The tag plus the caller key's hash form the id, so a new missed call from the same caller
    // replaces that caller's notification while other callers get their own.
    NotificationManagerCompat.from(context).notify(MISSED_CALL_TAG, callerKey.hashCode(), notification)
  }

  @JvmStatic
  fun cancelAllMissedCallNotifications(context: Context) {
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Only active notifications carrying the missed-call tag are cancelled, each by its own tag
    // and id; the app's other notifications stay.
    manager.activeNotifications.filter { it.tag == MISSED_CALL_TAG }.forEach { manager.cancel(it.tag, it.id) }
  }
}
