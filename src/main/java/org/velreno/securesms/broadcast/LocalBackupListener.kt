/*
 * Runs the automatic backup: an alarm at the next backup time queues LocalBackupJob while backups
 * are on, and sets the time one chosen interval (BackupInterval) ahead. With the interval "never"
 * the chain stops.
 */
package org.velreno.securesms.broadcast

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import org.velreno.securesms.backup.BackupInterval
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.LocalBackupJob
import org.velreno.securesms.util.TextSecurePreferences

class LocalBackupListener : PersistentAlarmManagerListener() {

  override fun getNextScheduledExecutionTime(context: Context): Long =
    TextSecurePreferences.getNextLocalBackupAt(context)

  override fun onAlarm(context: Context, scheduledTime: Long): Long {
    if (isNever(context)) return -1
    if (TextSecurePreferences.isBackupEnabled(context)) {
      ApplicationDependencies.getJobManager().add(LocalBackupJob())
    }
    val nextTime = System.currentTimeMillis() + TextSecurePreferences.getNextBackupTime(context)
    TextSecurePreferences.setNextLocalBackupAt(context, nextTime)
    return nextTime
  }

  override val isForce: Boolean get() = false
  override val isContinue: Boolean get() = true

  companion object {

    /** Sets the alarm for the stored next backup time, while backups are on and not "never". */
    @JvmStatic
    fun schedule(context: Context) {
      if (TextSecurePreferences.isBackupEnabled(context) && !isNever(context)) {
        LocalBackupListener().onReceive(context, Intent())
      }
    }

    /** Moves the next backup one chosen interval from now and sets its alarm. */
    @JvmStatic
    fun update(context: Context) {
      if (isNever(context)) return
      TextSecurePreferences.setNextLocalBackupAt(context, System.currentTimeMillis() + TextSecurePreferences.getNextBackupTime(context))
      schedule(context)
    }

    /** Takes the alarm down; update or schedule sets it again. */
    @JvmStatic
    fun cancel(context: Context) {
      val pendingIntent = PendingIntent.getBroadcast(context, 0, Intent(context, LocalBackupListener::class.java),
                                                     PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
      (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pendingIntent)
    }

    @JvmStatic
    fun isNever(context: Context): Boolean =
      TextSecurePreferences.getNextBackupTime(context) == BackupInterval.NEVER.millis
  }
}
