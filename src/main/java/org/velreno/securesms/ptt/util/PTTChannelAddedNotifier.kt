/*
 * Tells the user, with a notification that opens the channel's PTT screen, that someone added
 * them to a PTT channel (and shows the other PTT notifications). PTT notifications have their own
 * channel, made on first use.
 */
package org.velreno.securesms.ptt.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import org.msb.vatan.R
import org.velreno.securesms.logging.Log
import org.velreno.securesms.ptt.presentation.call.PTTCallActivity

object PTTChannelAddedNotifier {

    const val CHANNEL = "ptt_channels"

    fun notify(context: Context, channelId: String, title: String, addedBy: String?) {
        show(context, channelId, if (addedBy != null) context.getString(R.string.PTT__channel_added_by, addedBy, title)
                                 else context.getString(R.string.PTT__channel_added, title))
    }

    /** A PTT notification with [text] that opens the channel's call screen. */
    fun show(context: Context, channelId: String, text: String) {
        try {
            ensureChannel(context)
            val intent = Intent(context, PTTCallActivity::class.java).putExtra("CHANNEL_ID", channelId)
            val pendingIntent = PendingIntent.getActivity(context, channelId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val notification = NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_ptt_mic)
                .setContentTitle(context.getString(R.string.PTT__notification_title))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()
            NotificationManagerCompat.from(context).notify(channelId.hashCode(), notification)
        } catch (e: SecurityException) {
            Log.w("PTTChannelAddedNotifier", e)
        }
    }

    fun ensureChannel(context: Context) {
        if (Build.VERSION.SDK_INT < 26) return
        val manager = context.getSystemService(NotificationManager::class.java)
        if (manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, context.getString(R.string.PTT__notification_title), NotificationManager.IMPORTANCE_HIGH))
        }
    }
}
