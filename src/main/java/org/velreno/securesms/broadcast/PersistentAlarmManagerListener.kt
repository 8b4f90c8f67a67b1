/*
 * A receiver that keeps a chain of alarms going: each time it is received it runs onAlarm once
 * the stored time has come (or always, when forced) and, while the chain continues, sets the next
 * alarm for the time onAlarm returned; a negative time ends the chain.
 */
package org.velreno.securesms.broadcast

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class PersistentAlarmManagerListener : BroadcastReceiver() {

  protected abstract fun getNextScheduledExecutionTime(context: Context): Long

  protected abstract fun onAlarm(context: Context, scheduledTime: Long): Long

  abstract val isForce: Boolean
  abstract val isContinue: Boolean

  override fun onReceive(context: Context, intent: Intent?) {
    var scheduledTime = getNextScheduledExecutionTime(context)

    if (isForce || scheduledTime <= System.currentTimeMillis()) {
      scheduledTime = onAlarm(context, scheduledTime)
    }

    if (!isContinue || scheduledTime < 0) return

    val pendingIntent = PendingIntent.getBroadcast(context, 0, Intent(context, javaClass),
                                                   PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    alarmManager.cancel(pendingIntent)
    alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledTime, pendingIntent)
  }
}
