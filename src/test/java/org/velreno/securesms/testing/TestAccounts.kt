/*
 * Creates accounts on the LocalServer named by the app's signal_service_url string, either as the
 * app's own identity or as peers kept in memory. registerApp and become both write the local
 * number, the password "pw" and the signaling key into TextSecurePreferences. registerApp also
 * uploads pre-keys through the app's account manager. become instead swaps the identity pair in
 * shared preferences, so several numbers can take turns in one app process. other builds a message
 * sender for a peer with an in-memory store, and waitFor drives the main looper until a condition
 * gives a value.
 */
package org.velreno.securesms.testing

import android.content.Context
import org.msb.vatan.R
import org.robolectric.shadows.ShadowLooper
import org.velreno.securesms.crypto.IdentityKeyUtil
import org.velreno.securesms.crypto.storage.SignalProtocolStoreImpl
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.push.SignalServiceNetworkAccess
import org.velreno.securesms.util.Base64
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.state.impl.InMemorySignalProtocolStore
import org.whispersystems.libsignal.util.KeyHelper
import org.whispersystems.signalservice.api.SignalServiceMessageSender
import org.whispersystems.signalservice.api.util.CredentialsProvider
import org.whispersystems.signalservice.internal.server.LocalServer
import java.security.SecureRandom

/** Accounts on the in-memory server for tests: the app's own, and others whose Signal state lives in memory. */
object TestAccounts {

  /**
   * Every helper reaches the server through this single URL from the app's resources.
   */
  fun server(app: Context): LocalServer = LocalServer.at(app.getString(R.string.signal_service_url))

  /**
   * Keeps the low eight decimal digits of System.nanoTime, zero-padded; a nanoTime of
   * 1234567890123 gives 67890123 and the number +905067890123.
   */
  fun newNumber(): String = "+9050" + (System.nanoTime() % 100000000).toString().padStart(8, '0')

  /**
   * Fresh random bytes, Base64-encoded, so each account gets its own signaling key.
   */
  private fun signalingKey() = Base64.encodeBytes(ByteArray(52).also { SecureRandom().nextBytes(it) })

  /** Makes [number] the app's account, with its identity and pre-keys uploaded as registration does. */
  fun registerApp(app: Context, number: String = newNumber()): String {
    val server = server(app)
    val key = signalingKey()
    // The server account exists before the preferences name it as the local account.
    server.createAccount(number, "pw", key)
    TextSecurePreferences.setLocalNumber(app, number)
    TextSecurePreferences.setPushServerPassword(app, "pw")
    TextSecurePreferences.setSignalingKey(app, key)
    TextSecurePreferences.setLocalRegistrationId(app, KeyHelper.generateRegistrationId(false))

    val store = SignalProtocolStoreImpl(app)
    val identity = IdentityKeyUtil.getIdentityKeyPair(app)
    // A signed pre-key with id 7 and 20 one-time pre-keys starting at id 1 go into the local store
    // before upload, so the private halves are there when a peer builds a session from the
    // server's public copies.
    val signedPreKey = KeyHelper.generateSignedPreKey(identity, 7)
    val preKeys = KeyHelper.generatePreKeys(1, 20)
    store.storeSignedPreKey(signedPreKey.id, signedPreKey)
    preKeys.forEach { store.storePreKey(it.id, it) }
    // Goes through the app's own account manager, as real registration would, rather than calling
    // the LocalServer object directly.
    ApplicationDependencies.getSignalServiceAccountManager().setPreKeys(store.localRegistrationId, identity.publicKey, signedPreKey, preKeys)
    return number
  }

  /**
   * Maps a number to its (public, private) identity strings as read from preferences when become
   * switched away from it; either part may be null.
   */
  private val identities = HashMap<String, Pair<String?, String?>>()

  /** Makes [number] the account this app runs as; each keeps its own identity key across switches. */
  fun become(app: Context, number: String) {
    // Mode 0 is Context.MODE_PRIVATE.
    val identityPrefs = app.getSharedPreferences("SecureSMS-Preferences", 0)
    val current = TextSecurePreferences.getLocalNumber(app)
    // Saves the outgoing account's identity pair before it is overwritten below.
    if (current != null) identities[current] = Pair(identityPrefs.getString("pref_identity_public_v3", null), identityPrefs.getString("pref_identity_private_v3", null))
    val stored = identities[number]
    // For a number seen for the first time, stored is null, and putString with null removes both
    // keys, so the next identity read finds none; commit writes synchronously before the reads
    // that follow.
    identityPrefs.edit().putString("pref_identity_public_v3", stored?.first).putString("pref_identity_private_v3", stored?.second).commit()
    val server = server(app)
    // An existing server account keeps its signaling key, and a new one is created only for an
    // unknown number.
    if (server.account(number) == null) server.createAccount(number, "pw", signalingKey())
    TextSecurePreferences.setLocalNumber(app, number)
    TextSecurePreferences.setPushServerPassword(app, "pw")
    TextSecurePreferences.setSignalingKey(app, server.account(number)!!.signalingKey)
    // Publishes the current identity's public key on the server account, so peers fetch the key
    // the app now holds.
    server.account(number)!!.identityKey = IdentityKeyUtil.getIdentityKeyPair(app).publicKey.serialize()
  }

  /** Another account: its keys are on the server, its store in memory, [sender] sends as it. */
  class Other(val number: String, val store: InMemorySignalProtocolStore, val sender: SignalServiceMessageSender)

  fun other(app: Context, number: String = newNumber()): Other {
    val server = server(app)
    val key = signalingKey()
    server.createAccount(number, "pw", key, "Other", "Person")
    /**
     * The peer has its own identity pair and registration id, independent of the app's.
     */
    val store = InMemorySignalProtocolStore(KeyHelper.generateIdentityKeyPair(), KeyHelper.generateRegistrationId(false))
    val signed = KeyHelper.generateSignedPreKey(store.identityKeyPair, 1)
    store.storeSignedPreKey(signed.id, signed)
    /**
     * The one-time pre-key queue is empty, so sessions to this peer can rely only on the signed
     * pre-key with id 1.
     */
    server.setPreKeys(server.account(number)!!, 1, LocalServer.PreKeys(store.localRegistrationId, store.identityKeyPair.publicKey.serialize(),
                                                                       signed.id, signed.keyPair.publicKey.serialize(), signed.signature, ArrayDeque()))
    /**
     * Uses the same "pw" and signaling key as the server account just created.
     */
    val credentials = object : CredentialsProvider {
      override fun getUser() = number
      override fun getPassword() = "pw"
      override fun getSignalingKey() = key
    }
    /**
     * Uses the app's network configuration, so the sender reaches the same server the app does.
     */
    return Other(number, store, SignalServiceMessageSender(SignalServiceNetworkAccess(app).configuration, credentials, store, null))
  }

  /** Runs the main looper until [value] gives a result, for at most ten seconds. */
  fun <T> waitFor(value: () -> T?): T {
    // The ten-second limit is measured in wall-clock time, not looper time.
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
      // The value is checked before each idle, so a condition that already holds returns at once.
      value()?.let { return it }
      ShadowLooper.idleMainLooper()
      Thread.sleep(50)
    }
    // Thrown as an AssertionError so that JUnit reports the timeout as a failed assertion.
    throw AssertionError("timed out")
  }
}
