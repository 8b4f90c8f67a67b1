/*
 * Checks how ContactGate.decide ranks per-number results: any Invalid blocks and lists only the
 * invalid keys, Transient alone asks for a retry on those keys, and an empty map allows.
 */
package org.velreno.securesms.crypto.kw2

import org.junit.Assert.assertEquals
import org.junit.Test

class ContactGateTest {

  @Test
  fun invalidOutranksTransientAndOnlyInvalidKeysAreListed() {
    val decision = ContactGate.decide(mapOf("a" to Verification.Transient, "b" to Verification.Invalid))
    assertEquals(GateDecision.Blocked(listOf("b")), decision)
  }

  @Test
  fun transientAloneAsksForRetryAndNothingFailingAllows() {
    assertEquals(GateDecision.Retry(listOf("a")), ContactGate.decide(mapOf("a" to Verification.Transient)))
    assertEquals(GateDecision.Allow, ContactGate.decide(emptyMap()))
  }
}
