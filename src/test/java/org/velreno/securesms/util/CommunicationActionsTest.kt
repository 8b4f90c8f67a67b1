/*
 * Checks that CommunicationActions.startVoiceCall places no call while RECORD_AUDIO is denied.
 * Once the permission is granted, the call must reach CALLING and leave exactly one pending
 * message for the contact on the LocalServer. Both accounts are set up by hand on the server and
 * in the preferences.
 */
package org.velreno.securesms.util

import android.Manifest
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.prisanex.call.ActiveCallRoom
import org.prisanex.call.CallState
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.crypto.IdentityKeyUtil
import org.velreno.securesms.database.Address
import org.velreno.securesms.recipients.Recipient
import org.whispersystems.signalservice.internal.server.LocalServer
import java.security.SecureRandom

@RunWith(RobolectricTestRunner::class)
class CommunicationActionsTest {

  /**
   * Ends any call room the test opened, so call state does not carry over into the next test.
   */
  @After
  fun endCall() {
    ActiveCallRoom.endActiveCallRoom()
  }

  @Test
  fun aVoiceCallIsPlacedOnlyOnceTheMicrophoneMayBeUsed() {
    val app = RuntimeEnvironment.getApplication()
    val server = LocalServer.at(app.getString(R.string.signal_service_url))
    // Appends the low digits of nanoTime without padding; the contact's number is this one with
    // "4" appended, so the two accounts always differ.
    val me = "+9056" + System.nanoTime() % 100000000
    val contact = me + "4"
    for (number in listOf(contact, me)) {
      // Each account gets a random signaling key and the display name "N" followed by its number.
      server.createAccount(number, "pw", Base64.encodeBytes(ByteArray(52).also { SecureRandom().nextBytes(it) }), "N$number")
    }
    // Gives the contact a freshly generated identity key on the server, so the app can find one
    // when calling it.
    server.account(contact)!!.identityKey = org.whispersystems.libsignal.IdentityKey(org.whispersystems.libsignal.ecc.Curve.generateKeyPair().publicKey).serialize()
    TextSecurePreferences.setLocalNumber(app, me)
    TextSecurePreferences.setPushServerPassword(app, "pw")
    // The app's side is set up the way registration would leave it, using the server's signaling
    // key for this number.
    TextSecurePreferences.setSignalingKey(app, server.account(me)!!.signalingKey)
    server.account(me)!!.identityKey = IdentityKeyUtil.getIdentityKeyPair(app).publicKey.serialize()

    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val recipient = Recipient.from(app, Address.fromSerialized(contact), false)

    shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
    CommunicationActions.startVoiceCall(activity, recipient)
    shadowOf(Looper.getMainLooper()).idle()
    // The looper is idled first, so any work posted by the refused attempt runs before the check.
    assertFalse(ActiveCallRoom.hasActiveCall())

    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    CommunicationActions.startVoiceCall(activity, recipient)
    val end = System.currentTimeMillis() + 10_000
    // Polls for up to ten seconds, because reaching CALLING takes looper turns and background
    // work.
    while (ActiveCallRoom.callState.value?.state != CallState.CALLING && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(20)
    }
    assertEquals(CallState.CALLING, ActiveCallRoom.callState.value?.state)
    // Exactly one message is queued on the server for the contact.
    assertEquals(1, server.pending(server.account(contact)!!, 1).size)
  }
}
