package org.velreno.securesms.ptt

import android.content.Context
import org.msb.vatan.R
import org.robolectric.shadows.ShadowLooper
import org.velreno.securesms.crypto.IdentityKeyUtil
import org.velreno.securesms.util.Base64
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.signalservice.internal.server.LocalServer
import java.security.SecureRandom

/**
 * Switches the app between accounts on the in-memory server, each with its own signaling and
 * identity key (one app database stands for every account's device).
 */
class PttTestAccounts(private val app: Context) {

  val server: LocalServer = LocalServer.at(app.getString(R.string.signal_service_url))
  private val identities = HashMap<String, Pair<String?, String?>>()

  fun become(number: String) {
    val identityPrefs = app.getSharedPreferences("SecureSMS-Preferences", 0)
    val current = TextSecurePreferences.getLocalNumber(app)
    if (current != null) identities[current] = Pair(identityPrefs.getString("pref_identity_public_v3", null), identityPrefs.getString("pref_identity_private_v3", null))

    val stored = identities[number]
    identityPrefs.edit().putString("pref_identity_public_v3", stored?.first).putString("pref_identity_private_v3", stored?.second).commit()
    if (server.account(number) == null) server.createAccount(number, "pw", Base64.encodeBytes(ByteArray(52).also { SecureRandom().nextBytes(it) }))
    TextSecurePreferences.setLocalNumber(app, number)
    TextSecurePreferences.setPushServerPassword(app, "pw")
    TextSecurePreferences.setSignalingKey(app, server.account(number)!!.signalingKey)
    server.account(number)!!.identityKey = IdentityKeyUtil.getIdentityKeyPair(app).publicKey.serialize()
  }

  companion object {
    fun number(): String = "+9054" + System.nanoTime() % 100000000

    /** Runs the main looper until [done] holds, for at most thirty seconds. */
    fun waitFor(done: () -> Boolean) {
      val end = System.currentTimeMillis() + 30_000
      while (!done()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
      }
    }
  }
}
