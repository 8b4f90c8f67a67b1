/*
 * Keeps license state in app preferences: a sealed token, a list of local calendar days without a
 * valid license plus the latest reason for it, and a sticky invalid-token flag. setToken seals the
 * token's UTF-8 bytes with KeyStoreHelper, and getToken reverses that. currentVerifiedLid chains
 * getToken into LicenseTokenVerifier.verify, so a stored token is checked again on every read.
 * isAdminLocked reads the day-set and the reason together. clearAll resets every piece of state,
 * including the warning flag that only this object clears.
 */
package org.velreno.securesms.license

import android.content.Context
import org.velreno.securesms.crypto.KeyStoreHelper
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.TextSecurePreferences

/**
 * Persistence for the active license token and for the set of local calendar days on which no
 * valid license was available.
 *
 * The token is stored via [TextSecurePreferences] in sealed form ([KeyStoreHelper.seal]) so the
 * preferences do not hold the JWS plaintext.
 *
 * The NO_VALID day-set holds each local calendar day at most once, in insertion order.
 */
object LicenseStore {

    @JvmStatic
    fun getToken(context: Context): String? {
        // When nothing is stored, no unseal is attempted and the result is null.
        val sealed = TextSecurePreferences.getLicenseTokenSealed(context)
        if (sealed == null) {
            return null
        }
        return try {
            // Parses the string written by setToken's serialize(); any parse or unseal exception
            // becomes null, so callers cannot tell a broken token from a missing one.
            val plain = KeyStoreHelper.unseal(KeyStoreHelper.SealedData.fromString(sealed))
            String(plain, Charsets.UTF_8)
        } catch (e: Exception) {
            Log.w(TAG, "[store] getToken: unseal FAILED", e)
            null
        }
    }

    @JvmStatic
    fun setToken(context: Context, jws: String) {
        val plain = jws.toByteArray(Charsets.UTF_8)
        // Each call overwrites the previously stored sealed token.
        val sealed = KeyStoreHelper.seal(plain)
        TextSecurePreferences.setLicenseTokenSealed(context, sealed.serialize())
        // Only the length is logged, never the token text.
        Log.i(TAG, "[store] setToken: stored, len=${jws.length}")
    }

    /**
     * Adds today's local calendar day to the NO_VALID day-set (a day already present is not
     * added again) and stores [reason] as the most recent NO_VALID reason.
     */
    fun recordNoValidLicenseToday(context: Context, reason: String?) {
        val today = LicenseClock.localCalendarDay(context)
        // The stored list is copied so it can be checked and extended, and it is written back only
        // when today is new. The reason is written on every call, so the latest reason wins: with
        // days [d1] and today d1, a call with reason "LOCKED" leaves the days unchanged and sets
        // the reason to LOCKED.
        val days = TextSecurePreferences.getLicenseNoValidDays(context).toMutableList()
        if (!days.contains(today)) {
            days.add(today)
            TextSecurePreferences.setLicenseNoValidDays(context, days)
        }
        TextSecurePreferences.setLicenseNoValidReason(context, reason)
        Log.i(TAG, "[store] recordNoValidLicenseToday: today=$today, reason=$reason, days-so-far=$days")
    }

    /**
     * Wipes the entire NO_VALID day-set and reason.
     */
    fun clearNoValidLicenseLog(context: Context) {
        // The old values are read only for the log line, before they are wiped.
        val existing = TextSecurePreferences.getLicenseNoValidDays(context)
        val prevReason = TextSecurePreferences.getLicenseNoValidReason(context)
        Log.i(TAG, "[store] clearNoValidLicenseLog: was $existing (reason=$prevReason)")
        TextSecurePreferences.setLicenseNoValidDays(context, emptyList())
        TextSecurePreferences.setLicenseNoValidReason(context, null)
    }

    fun hasAnyNoValidLicenseRecorded(context: Context): Boolean = TextSecurePreferences.getLicenseNoValidDays(context).isNotEmpty()

    /**
     * The most recent NO_VALID reason code, or `null` when none is stored.
     */
    fun getNoValidLicenseReason(context: Context): String? = TextSecurePreferences.getLicenseNoValidReason(context)

    /**
     * `true` when a NO_VALID day has been recorded and the most recent NO_VALID reason is
     * `LOCKED` (case-insensitive).
     */
    fun isAdminLocked(context: Context): Boolean {
        // A stored reason alone is not enough: with an empty day-set this returns false even if
        // the reason is LOCKED. A null reason also yields false.
        if (!hasAnyNoValidLicenseRecorded(context)) return false
        return getNoValidLicenseReason(context).equals("LOCKED", ignoreCase = true)
    }

    /**
     * Returns the `lid` of the stored token if it verifies against the current key registry.
     * Returns null when:
     *   - the key registry is not configured, or
     *   - no token is stored, or
     *   - the stored token does not verify (see [LicenseTokenVerifier.verify]).
     */
    @JvmStatic
    fun currentVerifiedLid(context: Context): String? {
        val registry = LicenseKeyRegistry.getInstance(context)
        // Returns early before any unsealing when no keys are configured.
        if (!registry.isConfigured()) return null
        val jws = getToken(context) ?: return null
        // The when is exhaustive over the sealed Result, so any new variant must be handled here.
        return when (val result = LicenseTokenVerifier.verify(jws, registry)) {
            is LicenseTokenVerifier.Result.Valid -> result.token.lid
            is LicenseTokenVerifier.Result.Invalid -> null
        }
    }

    /**
     * Sets the sticky `INVALID_TOKEN` marker: the server sent a token that failed local
     * verification. It stays set until [clearInvalidTokenRecorded] or [clearAll] runs.
     */
    fun recordInvalidTokenReceived(context: Context) {
        Log.w(TAG, "[store] recordInvalidTokenReceived: server sent a token that failed local verification")
        // The flag is a plain boolean, so repeated calls change nothing further.
        TextSecurePreferences.setLicenseInvalidTokenRecorded(context, true)
    }

    /** Clears the sticky `INVALID_TOKEN` marker. */
    fun clearInvalidTokenRecorded(context: Context) {
        TextSecurePreferences.setLicenseInvalidTokenRecorded(context, false)
    }

    /** Whether the `INVALID_TOKEN` marker is currently set. */
    fun hasInvalidTokenRecorded(context: Context): Boolean = TextSecurePreferences.getLicenseInvalidTokenRecorded(context)

    /**
     * Wipes all license state: token, day-set, reason, sticky invalid-token marker and the
     * pending warning flag.
     */
    @JvmStatic
    fun clearAll(context: Context) {
        Log.i(TAG, "[store] clearAll: wiping license token + NO_VALID/INVALID/warning state (account reset/re-registration)")
        // Storing null makes getToken return null without trying to unseal.
        TextSecurePreferences.setLicenseTokenSealed(context, null)
        // Reuses the individual clearers so the day-set, reason and marker are reset exactly as
        // their own methods do.
        clearNoValidLicenseLog(context)
        clearInvalidTokenRecorded(context)
        TextSecurePreferences.setLicenseWarningPending(context, false)
    }

    private const val TAG = "LicenseStore"
}
