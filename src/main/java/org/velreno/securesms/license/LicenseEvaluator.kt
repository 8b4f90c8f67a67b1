/*
 * Reads the licence state from what LicenseStore keeps: the stored token, checked again against
 * the key registry on every read, and the recorded invalid-token and no-licence causes, judged at
 * LicenseClock's time. Token times (wrn, exp) are in seconds.
 */
package org.velreno.securesms.license

import android.content.Context

object LicenseEvaluator {

  /** The stored token when it verifies, expired or not; null when absent or refused. */
  @JvmStatic
  fun currentValidToken(context: Context): LicenseToken? {
    val registry = LicenseKeyRegistry.getInstance(context)
    if (!registry.isConfigured) return null
    val jws = LicenseStore.getToken(context) ?: return null
    return when (val result = LicenseTokenVerifier.verify(jws, registry)) {
      is LicenseTokenVerifier.Result.Valid -> result.token
      is LicenseTokenVerifier.Result.Invalid -> null
    }
  }

  /**
   * LOCKED when a refused token or a day without a licence is recorded, when no token verifies, or
   * when the token has expired; WARNING from the token's warning time on; NORMAL before it.
   */
  @JvmStatic
  fun evaluate(context: Context): LicenseState {
    if (LicenseStore.hasInvalidTokenRecorded(context) || LicenseStore.hasAnyNoValidLicenseRecorded(context)) {
      return LicenseState.LOCKED
    }
    val token = currentValidToken(context) ?: return LicenseState.LOCKED
    val nowSeconds = LicenseClock.currentTimeMillis(context) / 1000
    return when {
      nowSeconds >= token.exp -> LicenseState.LOCKED
      nowSeconds >= token.wrn -> LicenseState.WARNING
      else -> LicenseState.NORMAL
    }
  }
}
