/*
 * Keeps the alarm chain of the panel's location tracking going while tracking is allowed: schedule
 * starts it (or keeps it), cancel stops it. The app holds no location service or server call for
 * the tracking itself, so each alarm only sets the next one.
 */
package org.velreno.securesms.broadcast

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import java.util.concurrent.TimeUnit

class StartLocationServiceListener : PersistentAlarmManagerListener() {

  override fun getNextScheduledExecutionTime(context: Context): Long = System.currentTimeMillis()

  override fun onAlarm(context: Context, scheduledTime: Long): Long = System.currentTimeMillis() + INTERVAL

  override val isForce: Boolean get() = true
  override val isContinue: Boolean get() = true

  companion object {
    @JvmField val INTERVAL = TimeUnit.MINUTES.toMillis(15)

    @JvmStatic
    fun schedule(context: Context) {
      StartLocationServiceListener().onReceive(context, Intent())
    }

    @JvmStatic
    fun cancel(context: Context) {
      val pendingIntent = PendingIntent.getBroadcast(context, 0, Intent(context, StartLocationServiceListener::class.java),
                                                     PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
      (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pendingIntent)
    }
  }
}
