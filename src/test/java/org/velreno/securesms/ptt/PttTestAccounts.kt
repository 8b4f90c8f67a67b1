package org.velreno.securesms.ptt

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.livekit.android.room.Room
import kotlinx.coroutines.flow.MutableSharedFlow
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.velreno.securesms.crypto.IdentityKeyUtil
import org.velreno.securesms.ptt.presentation.call.PTTCurrentRoom
import org.velreno.securesms.util.Base64
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity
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

    /** Opens the main screen on its PTT tab, as a tap on the bottom bar does, and waits for the row of channel [title]. */
    fun pttTabRow(title: String): Pair<MainActivity, View> {
      val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
      main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_ptt_main
      var row: View? = null
      waitFor {
        val list = main.findViewById<RecyclerView>(R.id.rvPTTChannels)
        list?.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list?.layout(0, 0, 480, 800)
        row = (0 until (list?.childCount ?: 0)).map { list!!.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tvPttChannelName)?.text == title }
        row != null
      }
      return Pair(main, row!!)
    }

    /** Waits until the channel's room is joined and watched: one who joins before would go unseen. */
    fun waitForRoom(channelId: String) {
      val events = Room::class.java.getDeclaredField("eventFlow").apply { isAccessible = true }
      waitFor {
        val room = PTTCurrentRoom.currentRoom
        PTTCurrentRoom.roomInfo.value?.roomId == channelId && room != null &&
          (events.get(room) as MutableSharedFlow<*>).subscriptionCount.value > 0
      }
    }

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
