/*
 * Scans any number of verification results: a single CHANGED means reject, and no results at all
 * means no rejection.
 */
package org.prisanex.call

import org.prisanex.call.encryption.IdentityCheckResult

/**
 * Decide whether an incoming invite must be auto-rejected on identity verification:
 * it is rejected when any of the given results is **CHANGED**.
 */
object IncomingIdentityPolicy {
    fun shouldReject(vararg results: IdentityCheckResult): Boolean =
        results.any { it == IdentityCheckResult.CHANGED }
}
