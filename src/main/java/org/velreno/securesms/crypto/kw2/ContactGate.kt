/*
 * Reduces per-contact verification results to one gate decision, with Invalid outranking
 * Transient.
 */
package org.velreno.securesms.crypto.kw2

/**
 * Pure open-time decision over a contact verification pass.
 *
 * The rule treats the two failure kinds asymmetrically, because retry
 * cannot fix an integrity failure but can fix an availability failure.
 */
object ContactGate {

    /**
     * Blocked on any Invalid result, otherwise Retry on any Transient result,
     * otherwise Allow.
     */
    fun decide(results: Map<String, Verification>): GateDecision {
        // Invalid is checked first, so a contact map holding both Invalid and Transient results
        // yields Blocked and lists only the invalid keys.
        val invalid = results.filter { it.value is Verification.Invalid }.keys.toList()
        if (invalid.isNotEmpty()) return GateDecision.Blocked(invalid)
        val transient = results.filter { it.value is Verification.Transient }.keys.toList()
        if (transient.isNotEmpty()) return GateDecision.Retry(transient)
        // An empty map has no Invalid or Transient entries and therefore yields Allow.
        return GateDecision.Allow
    }
}
