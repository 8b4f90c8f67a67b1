/*
 * Checks that a saved auto-reply lives on the server, not only on the phone. The test creates an
 * account on the local server and stores the same number, password and signaling key in
 * preferences, then saves a reply through one AutoReplyViewModel. It overwrites the local
 * preference, and a second view model must still read back the server's text and its switched-on
 * state.
 */
package org.velreno.securesms.preferences.autoreply

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.preferences.presentation.ComposeHost
import org.velreno.securesms.util.Base64
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.signalservice.internal.server.LocalServer

@RunWith(RobolectricTestRunner::class)
class AutoReplyViewModelTest {

  @Test
  fun aSavedAutoReplyIsKeptByTheServerAndReadBackOnTheNextSync() {
    val app = RuntimeEnvironment.getApplication()
    // The number gets a suffix from nanoTime, so repeated runs create distinct accounts.
    val me = "+9055" + System.nanoTime() % 100000000
    // The same encoded key is given to the server and to the preferences, so both sides use one
    // signaling key.
    val signalingKey = Base64.encodeBytes(ByteArray(52) { it.toByte() })
    LocalServer.at(app.getString(R.string.signal_service_url)).createAccount(me, "secret", signalingKey)
    TextSecurePreferences.setLocalNumber(app, me)
    TextSecurePreferences.setPushServerPassword(app, "secret")
    TextSecurePreferences.setSignalingKey(app, signalingKey)

    val model = AutoReplyViewModel()
    model.sendAutoReplyMessage(AutoReplyActionType.UPDATE, "Away until Monday", true)
    ComposeHost.waitUntil { model.isActivatedLiveData.value == true }
    // The local preference now holds a different text, so the read below passes only if it returns
    // the server's copy.
    TextSecurePreferences.setAutoReplyMessage(app, "only on this phone")

    // A fresh view model starts with no state, so its values can come only from the read that
    // follows.
    val again = AutoReplyViewModel()
    again.getAutoReplyMessage()
    ComposeHost.waitUntil { again.messageLiveData.value != null }
    assertEquals("Away until Monday", again.messageLiveData.value)
    assertTrue(again.isActivatedLiveData.value!!)
  }
}
