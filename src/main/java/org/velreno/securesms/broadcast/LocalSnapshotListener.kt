/*
 * Runs an hourly alarm that queues LocalSnapshotJob while the app is push registered. Each next
 * fire time is stored in TextSecurePreferences, and getNextScheduledExecutionTime reads it back.
 * The shared LOCK keeps onAlarm's queue-and-store step from interleaving with schedule.
 */
package org.velreno.securesms.broadcast

import android.content.Context
import android.content.Intent

import java.util.concurrent.TimeUnit

import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.LocalSnapshotJob
import org.velreno.securesms.util.TextSecurePreferences

class LocalSnapshotListener : PersistentAlarmManagerListener() {
  override fun onAlarm(context: Context, scheduledTime: Long): Long {
    val nextTime: Long

    synchronized(LOCK) {
      if (TextSecurePreferences.isPushRegistered(context)) {
        ApplicationDependencies.getJobManager().add(LocalSnapshotJob())
      }

      // The time always moves one hour ahead, even when nothing was queued.
      nextTime = System.currentTimeMillis() + INTERVAL
      TextSecurePreferences.setLastLocalSnapshotTime(context, nextTime)
    }

    return nextTime
  }

  override fun getNextScheduledExecutionTime(context: Context): Long {
    return TextSecurePreferences.getLastLocalSnapshotTime(context)
  }

  override val isForce: Boolean get() = false
  override val isContinue: Boolean get() = true

  companion object {
    @JvmField val INTERVAL = TimeUnit.HOURS.toMillis(1)
    @JvmField val LOCK = Object()

    @JvmStatic
    fun schedule(context: Context) {
      synchronized(LOCK) {
        // Unlike onAlarm, schedule does nothing at all when the app is not push registered.
        if (TextSecurePreferences.isPushRegistered(context)) {
          LocalSnapshotListener().onReceive(context, Intent())
        }
      }
    }
  }
}
