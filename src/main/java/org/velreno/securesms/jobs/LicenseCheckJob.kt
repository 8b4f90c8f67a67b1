/*
 * Runs a background license check when a license key is configured and the device is
 * push-registered. It first moves the clock floor forward using server time, then asks the server
 * about the lid from LicenseStore and acts on the status it returns. VALID and verified UPDATED
 * replies clear the recorded lock state and dismiss the lock screen. A token that fails
 * verification, or a NO_VALID_LICENSE reply, records that state and starts the lock screen.
 * Request failures and null replies return before any directive is applied. After a status is
 * handled, armWarningIfNeeded re-evaluates the local license state to set or clear the pending
 * warning flag.
 */
package org.velreno.securesms.jobs

import java.io.IOException
import org.greenrobot.eventbus.EventBus
import org.velreno.securesms.appUsageBlocking.AppUsageBlockingActivity
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.events.AppEvent
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.license.LicenseClock
import org.velreno.securesms.license.LicenseEvaluator
import org.velreno.securesms.license.LicenseKeyRegistry
import org.velreno.securesms.license.LicenseState
import org.velreno.securesms.license.LicenseStore
import org.velreno.securesms.license.LicenseTokenVerifier
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.signalservice.internal.push.LicenseCheckResponseDTO

/**
 * Checks the license with the server and applies the server's directive.
 *
 * On `UPDATED` the server-issued token is verified against the configured key before it is stored, so a token that
 * fails verification is never persisted.
 */
class LicenseCheckJob(parameters: Parameters) : BaseJob(parameters) {

  companion object {}

  /**
   * The default parameters require the network, use a dedicated queue, allow at most one queued
   * instance and allow up to 10 attempts.
   */
  constructor() : this(
    Parameters.Builder()
      .addConstraint("NetworkConstraint")
      .setQueue("LicenseCheckJob")
      .setMaxInstances(1)
      .setMaxAttempts(10)
      .build()
  )

  /**
   * No fields are written, so the Factory rebuilds the job from its parameters alone.
   */
  override fun serialize(): Data {
    return Data.Builder().build()
  }

  override fun getFactoryKey(): String = "LicenseCheckJob"

  public override fun onRun() {
    val registry = LicenseKeyRegistry.getInstance(context)
    if (!registry.isConfigured || !TextSecurePreferences.isPushRegistered(context)) {
      // No key configured (and therefore no token verification) or not registered — nothing to check.
      return
    }
    val accountManager = ApplicationDependencies.getSignalServiceAccountManager()

    // Time-sync: fetch the unauthenticated HTTP server time and update the clock floor.
    try {
      // The time sync is its own step, so the clock floor can advance even when the license
      // request below fails; a failure here is only logged.
      val serverNow = accountManager.getServerTimestampBeforeLogin()
      LicenseClock.observe(context, serverNow)
    } catch (e: IOException) {
      Log.w("LicenseCheckJob", "Time sync failed; continuing with locally stored clock floor.", e)
    }

    val lid = LicenseStore.currentVerifiedLid(context)
    val response: LicenseCheckResponseDTO?
    try {
      response = accountManager.checkLicense(lid)
    } catch (e: IOException) {
      // An unreachable license server is never grounds to lock out: no directive is applied.
      Log.w("LicenseCheckJob", "License check request failed; no restriction applied.", e)
      return
    }

    if (response == null) {
      Log.w("LicenseCheckJob", "License check response is null; no restriction applied.")
      return
    }

    // Only the token's length is logged, never its content.
    val tokenPresent = response.token != null
    Log.i(
      "LicenseCheckJob",
      "Response: status=" + response.status +
        " reason=" + response.reason +
        " warnAt=" + response.warnAt +
        " expiresAt=" + response.expiresAt +
        " serverTime=" + response.serverTime +
        " token=" + (if (tokenPresent) "<present, len=" + response.token!!.length + ">" else "<absent>")
    )

    // The server time (in seconds) only advances the clock floor.
    val serverTimeSeconds = response.serverTime
    if (serverTimeSeconds != null) {
      // serverTime arrives in seconds and is scaled to the milliseconds passed above, so 1234
      // becomes 1234000.
      LicenseClock.observe(context, serverTimeSeconds * 1000L)
    }

    // Status strings are matched exactly, including case; any other value is only logged.
    when (response.status) {
      "VALID" -> {
        // Clear any recorded lock state and dismiss the lock screen if it is showing.
        LicenseStore.clearNoValidLicenseLog(context)
        LicenseStore.clearInvalidTokenRecorded(context)
        AppUsageBlockingActivity.dismissLicenseLockedActivityIfShowing(context)
      }

      "UPDATED" -> {
        val token = response.token
        // This early return also skips armWarningIfNeeded, so the warning flag is not re-evaluated
        // on this path.
        if (token == null) {
          Log.w("LicenseCheckJob", "-> UPDATED response missing token; ignoring.")
          return
        }
        // Verify before storing so a token that fails verification is never persisted.
        when (val result = LicenseTokenVerifier.verify(token, registry)) {
          is LicenseTokenVerifier.Result.Valid -> {
            // The token is stored only after it passes verification, and the lock state is then
            // cleared as in the VALID branch.
            LicenseStore.setToken(context, token)
            LicenseStore.clearNoValidLicenseLog(context)
            LicenseStore.clearInvalidTokenRecorded(context)
            AppUsageBlockingActivity.dismissLicenseLockedActivityIfShowing(context)
          }
          is LicenseTokenVerifier.Result.Invalid -> {
            Log.w("LicenseCheckJob", "-> Server-issued token failed local verification (${result.reason}); not stored, locking.")
            // The rejected token itself is not kept; only the fact that one was received is
            // recorded before the lock screen starts.
            LicenseStore.recordInvalidTokenReceived(context)
            AppUsageBlockingActivity.startLicenseLockedActivity(context)
          }
        }
      }

      "NO_VALID_LICENSE" -> {
        Log.i("LicenseCheckJob", "-> NO_VALID_LICENSE (reason=" + response.reason + ")")
        // The server's reason is recorded along with the no-license state, and then the lock
        // screen is shown.
        LicenseStore.recordNoValidLicenseToday(context, response.reason)
        AppUsageBlockingActivity.startLicenseLockedActivity(context)
      }

      "UNKNOWN" -> {
        // No directive; the current state is left as is.
      }

      else -> Log.w("LicenseCheckJob", "-> Unrecognized license status '" + response.status + "'; ignoring.")
    }
    // This runs for every handled status, including UNKNOWN and unrecognized ones, so the warning
    // flag follows local evaluation even when the server gave no directive.
    armWarningIfNeeded()
  }

  /**
   * Only IOExceptions that escape onRun cause a retry; the two network calls catch their own, so
   * those failures never do.
   */
  override fun onShouldRetry(e: Exception): Boolean = e is IOException

  override fun onFailure() {}

  /**
   * Arms the pending warning dialog when the evaluated state is [LicenseState.WARNING]; otherwise clears a stale
   * pending warning.
   */
  fun armWarningIfNeeded() {
    val state = LicenseEvaluator.evaluate(context)
    // WARNING sets the flag on every run, while LOCKED and NORMAL write only when a flag is
    // already set.
    when (state) {
      LicenseState.WARNING -> {
        // Pending flag so the dialog shows on the next start.
        TextSecurePreferences.setLicenseWarningPending(context, true)

        Log.i("LicenseCheckJob", "-> WARNING: armed pending dialog")
        // Lets an already running UI react.
        EventBus.getDefault().post(AppEvent.LicenseWarningPending)
      }
      LicenseState.LOCKED, LicenseState.NORMAL -> {
        // Clear a lingering pending warning.
        if (TextSecurePreferences.isLicenseWarningPending(context)) {
          Log.i("LicenseCheckJob", "-> $state: clearing stale pending warning")
          TextSecurePreferences.setLicenseWarningPending(context, false)
        }
      }
    }
  }

  /**
   * The data argument is ignored because serialize writes nothing.
   */
  class Factory : Job.Factory<LicenseCheckJob> {
    override fun create(parameters: Parameters, data: Data): LicenseCheckJob {
      return LicenseCheckJob(parameters)
    }
  }
}
