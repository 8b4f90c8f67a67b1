/*
 * Exercises contact verification with test accounts. ContactOpenGate lets a contact with a signed
 * account through and returns an unverified message for an unregistered number.
 * ContactVerifierEngine refuses a directory answer whose key does not match its signature.
 * IdentityGuard reports a changed key until Kw2ApprovalPrompt is accepted. Each test calls
 * TestAccounts.registerApp first, and waitFor polls while idling the main looper so dialog
 * callbacks and posted work can finish.
 */
package org.velreno.securesms.crypto.kw2

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.velreno.securesms.call.encryption.CallIdentityRefresher
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.SignatureUtil
import org.whispersystems.libsignal.IdentityKey
import org.whispersystems.libsignal.util.KeyHelper
import org.whispersystems.signalservice.internal.push.SignedAccountInfo

@RunWith(RobolectricTestRunner::class)
class ContactVerificationTest {

  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun aContactWithAGoodSignatureOpensAndOneWithoutAccountIsBlocked() {
    TestAccounts.registerApp(app)
    val other = TestAccounts.other(app)

    // A null blocking message means the gate lets the contact open, and signedKey must then hold
    // the other account's public identity key.
    assertNull(ContactOpenGate.blockingMessage(app, Recipient.from(app, Address.fromSerialized(other.number), false)))
    assertEquals(other.store.identityKeyPair.publicKey, ContactVerifier.signedKey(other.number))
    // A freshly made number has no signed account, so the gate returns this string resource
    // instead of null.
    assertEquals(R.string.kw2_contact_unverified,
                 ContactOpenGate.blockingMessage(app, Recipient.from(app, Address.fromSerialized(TestAccounts.newNumber()), false)))

    // The call refresher forgets the signed key and fetches the profile again.
    assertTrue(CallIdentityRefresher.refresh(app, listOf(other.number)))
    assertNull(ContactVerifier.storedKey(other.number))
  }

  @Test
  fun aSignatureOverAnotherKeyIsRefused() {
    TestAccounts.registerApp(app)
    val other = TestAccounts.other(app)
    val server = TestAccounts.server(app)
    val store = DatabaseFactory.getKw2SignedAccountTable(app)
    val forged = KeyHelper.generateIdentityKeyPair().publicKey
    // The engine takes its directory, signing key, store and local key as lambdas. Here the
    // directory returns the server's real entries but swaps in forged as the identity key, while
    // each entry keeps its original signature.
    val engine = ContactVerifierEngine(
      directory = { numbers -> server.signedAccountInfos(numbers).map {
        SignedAccountInfo(it.number, it.name, it.lastname, org.velreno.securesms.util.Base64.encodeBytes(forged.serialize()), it.signature) } },
      signKey = { SignatureUtil.getSignPublicKey(app) },
      store = store,
      localKey = { null })

    // The signature no longer covers the key it arrives with, so verifyOnce must mark the number
    // Invalid.
    assertEquals(Verification.Invalid, engine.verifyOnce(listOf(other.number))[other.number])
    // The store is read by the number without its plus sign, and nothing may be saved for a
    // refused key.
    assertNull(store.get(other.number.removePrefix("+")))
  }

  @Test
  fun aChangedKeyIsCaughtAndWaitsForApprovalThroughThePrompt() {
    TestAccounts.registerApp(app)
    // The TOFU store is marked closed before any key is seen, so a later change cannot be accepted
    // silently.
    Kw2TofuStore(app).closed = true
    val number = TestAccounts.other(app).number
    val first = IdentityKey(KeyHelper.generateIdentityKeyPair().publicKey.publicKey)
    val second = IdentityKey(KeyHelper.generateIdentityKeyPair().publicKey.publicKey)

    // The first key seen is accepted. The second is reported as CHANGED once, and later checks of
    // that same key return APPROVAL_REQUIRED until it is approved.
    assertEquals(GuardResult.OK, IdentityGuard.check(app, number, first))
    assertEquals(GuardResult.CHANGED, IdentityGuard.check(app, number, second))
    assertEquals(GuardResult.APPROVAL_REQUIRED, IdentityGuard.check(app, number, second))

    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    // The test casts the prompt's dialog to an AppCompat AlertDialog, so the plain activity is
    // given an AppCompat theme.
    activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat)
    Kw2ApprovalPrompt.show(activity, listOf(number), null)
    // The dialog may only appear after posted work runs, so the latest dialog is polled until it
    // is an AppCompat AlertDialog.
    val dialog = waitFor { ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog }
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Approval may complete off the main thread, so the check is polled until the second key
    // yields OK; a timeout fails the test.
    waitFor { if (IdentityGuard.check(app, number, second) == GuardResult.OK) true else null }
  }

  /**
   * Polls read for up to 10 seconds, idling the main looper before each try and sleeping 20 ms
   * between tries. It returns the first non-null value, or throws AssertionError if the time runs
   * out.
   */
  private fun <T> waitFor(read: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle()
      read()?.let { return it }
      Thread.sleep(20)
    }
    throw AssertionError("timed out")
  }
}
