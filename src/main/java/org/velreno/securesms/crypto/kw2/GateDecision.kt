/*
 * The result of a verification gate. Blocked and Retry carry the contacts that caused their
 * outcome.
 */
package org.velreno.securesms.crypto.kw2

/**
 * Outcome of a verification gate: [Allow] proceeds, [Blocked] lists the
 * invalid contacts, [Retry] lists the transient ones.
 */
sealed class GateDecision {
  data object Allow : GateDecision()
  data class Blocked(val invalid: List<String>) : GateDecision()
  data class Retry(val transient: List<String>) : GateDecision()
}
