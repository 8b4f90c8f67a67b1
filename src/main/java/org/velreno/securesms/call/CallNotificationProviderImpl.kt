/*
 * The app's call notifications for the call module: the ongoing call (ringing, connecting, in the
 * call), opening the call screen, and missed calls, which also count for the calls tab's badge.
 */
package org.velreno.securesms.call

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import org.msb.vatan.R
import org.prisanex.call.CallActivity
import org.prisanex.call.notification.CallNotificationProvider
import org.velreno.securesms.database.Address
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.notifications.NotificationCallMissedBuilder
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.TextSecurePreferences

/**
 * Builds the notifications the call module asks for. updateCallNotification posts one ongoing
 * notification under a fixed id, so each update replaces the previous one rather than stacking,
 * and stopCallNotification removes it by the same id. Missed calls go through
 * NotificationCallMissedBuilder and also raise the stored dismissed-call count by one. Caller
 * numbers are turned into short display names through Recipient.
 */
class CallNotificationProviderImpl : CallNotificationProvider {

  override fun updateCallNotification(type: Int, caller: String?) {
    val context = ApplicationDependencies.getApplication()
    // Any type other than the three ringing or connecting ones reads as an ongoing call.
    val text = context.getString(
      when (type) {
        CallNotificationProvider.TYPE_INCOMING_RINGING -> R.string.notification_call_incoming
        CallNotificationProvider.TYPE_OUTGOING_RINGING -> R.string.notification_call_outgoing
        CallNotificationProvider.TYPE_CONNECTING -> R.string.notification_call_connecting
        else -> R.string.notification_call_ongoing
      }
    )
    val intent = Intent(context, CallActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // The notification uses the missed-call channel and icon, a tap opens CallActivity in a new
    // task, and with no caller the title falls back to the ongoing-call text.
    val notification = NotificationCompat.Builder(context, NotificationCallMissedBuilder.callsChannel(context))
      .setSmallIcon(R.drawable.ic_call_missed_notification)
      .setContentTitle(caller?.let { nameOf(it) } ?: context.getString(R.string.notification_call_ongoing))
      .setContentText(text)
      .setCategory(NotificationCompat.CATEGORY_CALL)
      .setOngoing(true)
      .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
      .build()
    NotificationManagerCompat.from(context).notify(CALL_NOTIFICATION_ID, notification)
  }

  override fun stopCallNotification() {
    NotificationManagerCompat.from(ApplicationDependencies.getApplication()).cancel(CALL_NOTIFICATION_ID)
  }

  override fun notifyMissedCall(callerNumber: String, isVideo: Boolean, isGroupCall: Boolean) {
    val context = ApplicationDependencies.getApplication()
    NotificationCallMissedBuilder.notifyMissedCall(context, nameOf(callerNumber), callerNumber, isVideo, isGroupCall)
    // The count grows by one per missed call, so a stored count of 2 becomes 3.
    TextSecurePreferences.setDismissCallCount(context, TextSecurePreferences.getDismissCallCount(context) + 1)
  }

  /**
   * Used both for the ongoing call's title and for the missed call's name, so both show the same
   * short form of the contact.
   */
  private fun nameOf(number: String): String =
    Recipient.from(ApplicationDependencies.getApplication(), Address.fromSerialized(number), false).toShortString()

  companion object {
    private const val CALL_NOTIFICATION_ID = 0x5ca11
  }
}
