/*
 * Keeps a self-rescheduling alarm that queues a license check about once a day. The stored check
 * time in TextSecurePreferences is the shared state: getNextScheduledExecutionTime reads it back,
 * and onAlarm writes the next one after deciding whether to enqueue LicenseCheckJob. schedule
 * hands a fresh listener and an empty Intent to the inherited onReceive.
 */
package org.velreno.securesms.broadcast

import android.content.Context
import android.content.Intent

import java.util.concurrent.TimeUnit

import kotlin.random.Random

import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.LicenseCheckJob
import org.velreno.securesms.license.LicenseKeyRegistry
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.TextSecurePreferences

/**
 * Persistent alarm scheduler for periodic license re-verification.
 * Mirrors [LocalSnapshotListener] but fires on a 24-hour cadence plus up to 2 hours of jitter.
 *
 * Only enqueues [LicenseCheckJob] when [LicenseKeyRegistry] is configured and the app is push
 * registered. While the registry is not configured, the alarm chain is stopped.
 */
class LicenseCheckListener : PersistentAlarmManagerListener() {

  override fun getNextScheduledExecutionTime(context: Context): Long {
    return TextSecurePreferences.getLicenseCheckTime(context)
  }

  override fun onAlarm(context: Context, scheduledTime: Long): Long {
    // This check runs first, so an unconfigured registry neither queues a job nor writes a new
    // check time.
    if (!LicenseKeyRegistry.getInstance(context).isConfigured()) {
      Log.i("LicenseCheckListener", "[listener] onAlarm fired but license registry not configured; stopping alarm chain")
      // Stop the alarm chain while no license is configured.
      return -1
    }

    Log.i("LicenseCheckListener", "[listener] onAlarm fired (scheduledTime=$scheduledTime, isPushRegistered=${TextSecurePreferences.isPushRegistered(context)})")

    // Without push registration no job is queued, but the next time is still written, so checks
    // resume on a later alarm.
    if (TextSecurePreferences.isPushRegistered(context)) {
      ApplicationDependencies.getJobManager().add(LicenseCheckJob())
      Log.i("LicenseCheckListener", "[listener] LicenseCheckJob enqueued")
    }

    // The result lies from 0 up to but not including MAX_JITTER, so the delay is between 24h and
    // just under 26h.
    val jitter = Random.nextLong(MAX_JITTER)
    // The delay counts from now, not from scheduledTime, so a late alarm pushes later checks back;
    // at now=t with 45 minutes of jitter, the next check is t+24h45m.
    val nextTime = System.currentTimeMillis() + BASE_INTERVAL + jitter
    TextSecurePreferences.setLicenseCheckTime(context, nextTime)
    // Integer division shows the jitter in whole minutes, rounded down.
    Log.i("LicenseCheckListener", "[listener] next check scheduled at $nextTime (base=24h, jitter=${jitter / 60000}min)")
    return nextTime
  }

  override val isForce: Boolean get() = false
  override val isContinue: Boolean get() = true

  companion object {
    @JvmField val BASE_INTERVAL = TimeUnit.HOURS.toMillis(24)
    @JvmField val MAX_JITTER    = TimeUnit.HOURS.toMillis(2)

    @JvmStatic
    fun schedule(context: Context) {
      LicenseCheckListener().onReceive(context, Intent())
    }
  }
}
