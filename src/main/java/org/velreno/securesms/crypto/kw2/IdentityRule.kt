/*
 * Pure mapping from stored-versus-presented identity values to an action or a check result, with
 * no database access of its own.
 */
package org.velreno.securesms.crypto.kw2

import org.prisanex.call.encryption.IdentityCheckResult
import org.velreno.securesms.database.IdentityDatabase
import org.whispersystems.libsignal.IdentityKey

/** Pure decision over identity values. */
internal object IdentityRule {

    /**
     * No stored key → first-use save. Same key → nothing to do, unless it still awaits
     * approval or is UNVERIFIED. Changed key → saved silently while the TOFU window is open
     * and the status is not manually verified, otherwise saved as a change.
     */
    fun decide(
        knownKey: IdentityKey?,
        verified: IdentityKey,
        tofuOpen: Boolean,
        verifiedStatus: IdentityDatabase.VerifiedStatus,
        awaitsApproval: Boolean
    ): IdentityAction = when {
        // The null case is tested first, so the equality tests below never compare against a
        // missing key.
        knownKey == null -> IdentityAction.SAVE_FIRST_USE
        knownKey == verified -> when {
            // Example: the stored key equals the verified key, but the status is UNVERIFIED and no
            // approval is pending; the result is still AWAIT_APPROVAL.
            awaitsApproval || verifiedStatus == IdentityDatabase.VerifiedStatus.UNVERIFIED ->
                IdentityAction.AWAIT_APPROVAL
            else -> IdentityAction.NONE
        }
        // Example: a changed key with the window open but a manually verified status falls through
        // to SAVE_CHANGE.
        tofuOpen && !Kw2Tofu.isManuallyVerified(verifiedStatus) -> IdentityAction.SAVE_SILENTLY
        else -> IdentityAction.SAVE_CHANGE
    }

    /**
     * Compares a presented key with the stored one. A missing stored identity is reported
     * as such, not as a change.
     */
    fun checkIncoming(knownKey: IdentityKey?, presented: IdentityKey): IdentityCheckResult = when {
        // Kept separate from CHANGED so callers can tell a first contact from a key change.
        knownKey == null -> IdentityCheckResult.NO_LOCAL_RECORD
        knownKey == presented -> IdentityCheckResult.MATCHED
        else -> IdentityCheckResult.CHANGED
    }
}
