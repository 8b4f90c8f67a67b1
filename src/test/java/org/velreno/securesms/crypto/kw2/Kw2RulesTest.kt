/*
 * Tests the kw2 key rules with in-process fakes. Verdicts serves fixed verification results, and
 * core builds a Kw2KeysCore whose guard always answers one chosen GuardResult. The tests cover
 * opening wrapped keys, preparing recipient keys for messages and calls, and retrying once on an
 * identity mismatch. They also cover rewrapping, the TOFU window and identity rule, and settling
 * an ambiguous credential rotation by probing.
 */
package org.velreno.securesms.crypto.kw2

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.velreno.securesms.crypto.DeviceCredentialRotation
import org.whispersystems.libsignal.IdentityKey
import org.whispersystems.libsignal.IdentityKeyPair
import org.whispersystems.libsignal.util.KeyHelper
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException
import org.whispersystems.signalservice.api.push.exceptions.IdentityMismatchException
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class Kw2RulesTest {

  private val alice = KeyHelper.generateIdentityKeyPair()
  private val bob = KeyHelper.generateIdentityKeyPair()

  /**
   * Every method treats a number missing from map as Invalid, and signedKey always returns null.
   */
  private class Verdicts(val map: Map<String, Verification>) : ContactVerification {
    override fun verifyFresh(numbers: Collection<String>) = numbers.associateWith { map[it] ?: Verification.Invalid }
    override fun verifyOnce(numbers: Collection<String>) = verifyFresh(numbers)
    override fun verifyForOpen(number: String, senderIdPub: ByteArray) = map[number] ?: Verification.Invalid
    override fun verifyCached(number: String, senderIdPub: ByteArray) = verifyForOpen(number, senderIdPub)
    override fun signedKey(number: String): IdentityKey? = null
  }

  /**
   * The guard lambda ignores its arguments and returns guard for every check; the other
   * constructor arguments are fixed to null, a no-op and a lambda returning false.
   */
  private fun core(number: String, identity: IdentityKeyPair, verdicts: Map<String, Verification>, guard: GuardResult = GuardResult.OK) =
    Kw2KeysCore(number, identity, null, Verdicts(verdicts), { _, _ -> guard }, {}, { false })

  @Test
  fun aWrappedKeyOpensOnlyForItsRecipientFromTheExpectedVerifiedSender() {
    val key = ByteArray(32) { it.toByte() }
    // alice, as +1, wraps key for +2 under bob's public key, and wrapBase64 is the encoded wrap
    // the receiver opens.
    val wrap = core("+1", alice, emptyMap()).wrapFor(key, mapOf("+2" to bob.publicKey))["+2"]!!.wrapBase64
    val atBob = core("+2", bob, mapOf("+1" to Verification.Valid(alice.publicKey)))

    // Opening succeeds when +1 is an expected sender and verifies to alice's key, and it yields
    // the original 32 bytes.
    assertArrayEquals(key, (atBob.open(wrap, Kw2Use.GROUP, setOf("+1"), true, null) as OpenResult.Opened).key)
    // With +3 as the only expected sender, the same wrap is refused as SENDER_NOT_EXPECTED with no
    // crypto failure attached.
    assertEquals(OpenResult.Rejected(RejectReason.SENDER_NOT_EXPECTED, null), atBob.open(wrap, Kw2Use.GROUP, setOf("+3"), true, null))
    // If +1 verifies as Invalid, the refusal is SENDER_UNVERIFIED.
    assertEquals(OpenResult.Rejected(RejectReason.SENDER_UNVERIFIED, null),
                 core("+2", bob, mapOf("+1" to Verification.Invalid)).open(wrap, Kw2Use.GROUP, setOf("+1"), true, null))
    val other = core("+2", KeyHelper.generateIdentityKeyPair(), mapOf("+1" to Verification.Valid(alice.publicKey)))
    // A receiver with an identity other than bob's cannot decrypt, so the refusal is CRYPTO with
    // the DECRYPT failure.
    assertEquals(OpenResult.Rejected(RejectReason.CRYPTO, Kw2KeyWrap.Failure.DECRYPT), other.open(wrap, Kw2Use.GROUP, setOf("+1"), true, null))
  }

  @Test
  fun unverifiedOutranksChangedAndACallDropsUnverifiedWhileSomeoneRemains() {
    val verdicts = mapOf("+2" to Verification.Invalid, "+3" to Verification.Valid(bob.publicKey))
    // With +2 Invalid and the guard answering CHANGED, prepare reports only +2 as Unverified, so
    // an unverified member outranks a changed key.
    assertEquals(Prepared.Unverified(listOf("+2")), core("+1", alice, verdicts, GuardResult.CHANGED).prepare(listOf("+1", "+2", "+3")))
    // prepareForCall drops the unverified +2 because +3 remains, and then reports +3's changed
    // key.
    assertEquals(Prepared.IdentityChanged(listOf("+3")), core("+1", alice, verdicts, GuardResult.CHANGED).prepareForCall(listOf("+1", "+2", "+3")))
    // With the guard answering OK, the call is Ready with the local number's own key alongside
    // +3's, and +2 is left out.
    assertEquals(Prepared.Ready(mapOf("+1" to alice.publicKey, "+3" to bob.publicKey)), core("+1", alice, verdicts).prepareForCall(listOf("+1", "+2", "+3")))
  }

  @Test
  fun aMismatchIsRetriedOnceOnFreshKeysAndASecondOneFails() {
    val sent = mutableListOf<Map<String, IdentityKey>>()
    // The fresh-verification lambda returns bob's key for every number, so the retry replaces the
    // stale alice key given for +2.
    val retry = Kw2RequestRetryCore("+1", { it.associateWith { Verification.Valid(bob.publicKey) } }, {}, { _, _ -> GuardResult.OK }, {}, null)
    // The send lambda records each key map and throws a mismatch only on its first call.
    retry.run(mapOf("+2" to alice.publicKey), { it }, { keys -> sent += keys; if (sent.size == 1) throw IdentityMismatchException(listOf("2")) })
    // Exactly two sends are expected: the first with the passed key and the second with the fresh
    // one.
    assertEquals(listOf(mapOf("+2" to alice.publicKey), mapOf("+2" to bob.publicKey)), sent)

    // A send that always mismatches is retried once and then fails with Kw2IdentityMismatchError.
    val error = runCatching { retry.run(mapOf("+2" to alice.publicKey), { it }, { throw IdentityMismatchException(listOf("+2")) }) }.exceptionOrNull()
    assertTrue(error is Kw2IdentityMismatchError)
  }

  @Test
  fun aRewrapWaitsOnTransientTargetsAndNeverSendsAWrapThatFailsItsSelfCheck() {
    val submitted = mutableListOf<Map<String, IdentityKey>>()
    // Each call rewraps for members +1 and +2, with +2's verdict and the self-check result as
    // given, and collects any map that is submitted.
    fun rewrap(verdict: Verification, selfCheck: Boolean) =
      Kw2RewrapCore("+1", alice.publicKey, listOf("+1", "+2"), Verdicts(mapOf("+2" to verdict)), { _, _ -> true }, { selfCheck }, {})
        .run(ByteArray(32), null) { submitted += it }

    // A Transient verdict stops at TRANSIENT and a failed self-check stops at SELF_CHECK_FAILED,
    // and neither submits anything.
    assertEquals(Kw2Rewrap.Outcome.TRANSIENT, rewrap(Verification.Transient, true))
    assertEquals(Kw2Rewrap.Outcome.SELF_CHECK_FAILED, rewrap(Verification.Valid(bob.publicKey), false))
    assertTrue(submitted.isEmpty())
    // With a valid verdict and a passing self-check, the rewrap is SENT once with the keys of both
    // members.
    assertEquals(Kw2Rewrap.Outcome.SENT, rewrap(Verification.Valid(bob.publicKey), true))
    assertEquals(mapOf("+1" to alice.publicKey, "+2" to bob.publicKey), submitted.single())
  }

  @Test
  fun theTofuWindowClosesForGoodAndAChangedKeyIsThenNoLongerTakenSilently() {
    // The store starts with no start time and is not closed.
    val store = object : Kw2Tofu.Store { override var startedAt: Long? = null; override var closed = false }
    // The first check at 1000 starts the window. It stays open through 1000 + WINDOW_MS - 1 and is
    // shut at exactly 1000 + WINDOW_MS.
    assertTrue(Kw2Tofu.isWindowOpen(store, 1000))
    assertTrue(Kw2Tofu.isWindowOpen(store, 1000 + Kw2Tofu.WINDOW_MS - 1))
    assertFalse(Kw2Tofu.isWindowOpen(store, 1000 + Kw2Tofu.WINDOW_MS))
    // A time before the start still finds the window shut, so once the window closes it stays
    // closed.
    assertFalse(Kw2Tofu.isWindowOpen(store, 0))

    val default = org.velreno.securesms.database.IdentityDatabase.VerifiedStatus.DEFAULT
    // Going from alice's key to bob's, a true third argument saves the change silently, while
    // false saves it as a change.
    assertEquals(IdentityAction.SAVE_SILENTLY, IdentityRule.decide(alice.publicKey, bob.publicKey, true, default, false))
    assertEquals(IdentityAction.SAVE_CHANGE, IdentityRule.decide(alice.publicKey, bob.publicKey, false, default, false))
  }

  @Test
  fun anAmbiguousRotationIsSettledByProbingTheNewPassword() {
    var probes = 0
    // The first send times out, so it is unknown whether the rotation took; one successful probe
    // with the new password settles it without a resend.
    DeviceCredentialRotation.rotate(sender { throw IOException("timeout") }, sender { probes++ }, 3, 0)
    assertEquals(1, probes)

    var resent = 0
    // Here the first send times out and the probe is refused with AuthorizationFailedException, so
    // the rotation sends again; resent counts both sends.
    DeviceCredentialRotation.rotate(sender { if (resent++ == 0) throw IOException("timeout") },
                                    sender { throw AuthorizationFailedException("no", null) }, 3, 0)
    assertEquals(2, resent)
  }

  /**
   * Adapts a lambda to the Sender interface so each test can script what a send does.
   */
  private fun sender(send: () -> Unit) = object : DeviceCredentialRotation.Sender { override fun send() = send() }
}
