package org.velreno.securesms.emergency

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.ServiceUtil
import kotlin.coroutines.resume

/**
 * Acquires the best available location for an emergency dispatch payload.
 *
 * Strategy (ordered by preference):
 *  1. Use the newest last-known cached location if it is recent
 *     (age <= [LAST_KNOWN_MAX_AGE_MS]).
 *  2. Otherwise request high-accuracy and balanced fresh fixes in parallel and keep the most
 *     accurate one, all within the given timeout (default [EMERGENCY_LOCATION_TIMEOUT_MS]).
 *  3. If no fresh fix is available, fall back to the newest last-known location, however old.
 *  4. If nothing is available, return `null`.
 */
class EmergencyLocationProvider(
  @JvmField val context: Context,
  @JvmField val fusedClient: FusedLocationProviderClient
) {

  suspend fun getBestEffortLocation(
    timeoutMs: Long = EMERGENCY_LOCATION_TIMEOUT_MS
  ): Location? {
    if (!hasLocationPermission()) {
      Log.w(TAG, "No location permission; cannot obtain location.")
      return null
    }

    // Fast path: pre-cached last-known is good enough for an emergency.
    bestLastKnown()?.let { cached ->
      if (isRecent(cached, LAST_KNOWN_MAX_AGE_MS)) {
        Log.i(TAG, "Using recent last-known (age=${ageMs(cached)}ms, provider=${cached.provider})")
        return cached
      }
    }

    // Slow path: try to get a fresh fix within the timeout window.
    val freshLocation = raceFreshFixesWithin(timeoutMs)
    // Null here means neither request produced a fix before the timeout expired; the fallback below
    // queries every source again.
    if (freshLocation != null) {
      Log.i(TAG, "Fresh fix acquired (provider=${freshLocation.provider})")
      return freshLocation
    }

    // Last-ditch: accept a stale cache rather than send nothing.
    bestLastKnown()?.let { stale ->
      Log.w(TAG, "Falling back to stale last-known (age=${ageMs(stale)}ms, provider=${stale.provider})")
      return stale
    }

    Log.w(TAG, "No location available — all sources failed.")
    return null
  }

  // ---------------------------------------------------------------------------
  // Helpers
  // ---------------------------------------------------------------------------

  suspend fun raceFreshFixes(): Location? = coroutineScope {
    val candidates = listOf(
      async { requestSingleFix(Priority.PRIORITY_HIGH_ACCURACY) },
      async { requestSingleFix(Priority.PRIORITY_BALANCED_POWER_ACCURACY) }
    )
    // awaitAll waits for both requests, so the slower one sets the time taken.
    candidates.awaitAll()
      .filterNotNull()
      // Prefer the fix with the smaller accuracy value (tighter is better).
      .minByOrNull { if (it.hasAccuracy()) it.accuracy else Float.MAX_VALUE }
  }

  private suspend fun raceFreshFixesWithin(timeoutMs: Long): Location? {
    val fixes = arrayOfNulls<Location>(2)
    // Each request stores its own fix, so one obtained before the timeout is kept.
    withTimeoutOrNull(timeoutMs) {
      listOf(
        async { fixes[0] = requestSingleFix(Priority.PRIORITY_HIGH_ACCURACY) },
        async { fixes[1] = requestSingleFix(Priority.PRIORITY_BALANCED_POWER_ACCURACY) }
      ).awaitAll()
    }
    return fixes.filterNotNull().minByOrNull { if (it.hasAccuracy()) it.accuracy else Float.MAX_VALUE }
  }

  @SuppressLint("MissingPermission")
  suspend fun requestSingleFix(priority: Int): Location? =
    suspendCancellableCoroutine { cont ->
      val cts = CancellationTokenSource()
      // Cancelling the token when the coroutine is cancelled (for example by the timeout in
      // raceFreshFixesWithin) stops the pending request.
      cont.invokeOnCancellation { cts.cancel() }
      try {
        fusedClient
          .getCurrentLocation(priority, cts.token)
          .addOnSuccessListener { location -> if (cont.isActive) cont.resume(location) }
          .addOnFailureListener { e ->
            Log.w(TAG, "getCurrentLocation($priority) failed: ${e.message}")
            // The isActive checks make sure the continuation is resumed at most once and not after
            // cancellation.
            if (cont.isActive) cont.resume(null)
          }
      } catch (e: SecurityException) {
        Log.w(TAG, "SecurityException in requestSingleFix: ${e.message}")
        if (cont.isActive) cont.resume(null)
      }
    }

  @SuppressLint("MissingPermission")
  suspend fun bestLastKnown(): Location? {
    // Last-known location from the fused provider.
    val fused = suspendCancellableCoroutine<Location?> { cont ->
      try {
        // A successful lastLocation task can still deliver null.
        fusedClient
          .lastLocation
          .addOnSuccessListener { loc -> if (cont.isActive) cont.resume(loc) }
          .addOnFailureListener { if (cont.isActive) cont.resume(null) }
      } catch (e: SecurityException) {
        if (cont.isActive) cont.resume(null)
      }
    }

    // Also pull last-known from the legacy LocationManager stack as a secondary source.
    val lm = ServiceUtil.getLocationManager(context)
    val legacy = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
      .mapNotNull { provider ->
        try {
          // Disabled providers are skipped rather than queried.
          if (lm.isProviderEnabled(provider)) @Suppress("MissingPermission") lm.getLastKnownLocation(provider) else null
        } catch (e: SecurityException) {
          Log.w(TAG, "No permission for provider $provider")
          null
        } catch (e: Exception) {
          Log.w(TAG, "Failed to read last-known from $provider: ${e.message}")
          null
        }
      }

    // Picks the newest fix by timestamp, not the most accurate; returns null when every source is
    // empty.
    return listOfNotNull(fused, *legacy.toTypedArray()).maxByOrNull { it.time }
  }

  fun hasLocationPermission(): Boolean {
    val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
      PackageManager.PERMISSION_GRANTED
    val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
      PackageManager.PERMISSION_GRANTED
    // Coarse alone is enough, so returned fixes may be coarse.
    return fine || coarse
  }

  /**
   * Example: a fix taken 10000 ms ago passes a 15000 ms limit; one taken 20000 ms ago does not.
   */
  fun isRecent(location: Location, maxAgeMs: Long): Boolean = ageMs(location) <= maxAgeMs

  /**
   * Negative when the fix time is ahead of the system clock, which isRecent then treats as recent.
   */
  fun ageMs(location: Location): Long = System.currentTimeMillis() - location.time

  companion object {
    private const val TAG = "EmergencyLocation"
    private const val EMERGENCY_LOCATION_TIMEOUT_MS = 8000L
    private const val LAST_KNOWN_MAX_AGE_MS = 15000L
  }
}
