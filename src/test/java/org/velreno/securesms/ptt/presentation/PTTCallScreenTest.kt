package org.velreno.securesms.ptt.presentation

import android.Manifest
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.livekit.android.LiveKit
import io.livekit.server.MediaServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.prisanex.call.ActiveCallRoom
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.ptt.PttTestAccounts
import org.velreno.securesms.ptt.PttTestAccounts.Companion.waitFor
import org.velreno.securesms.ptt.model.PTTActionType
import org.velreno.securesms.ptt.model.PTTMember
import org.velreno.securesms.ptt.network.PTTOutgoingMessageProcessor
import org.velreno.securesms.ptt.presentation.call.PTTCallActivity
import org.velreno.securesms.ptt.presentation.call.PTTCallViewModel
import org.velreno.securesms.ptt.presentation.call.PTTCurrentRoom

/** The PTT call screen opened from the channel list; it runs in a JVM of its own, as the floor test does. */
@RunWith(RobolectricTestRunner::class)
class PTTCallScreenTest {

  private val app = RuntimeEnvironment.getApplication()
  private val accounts = PttTestAccounts(app)

  @After
  fun leaveTheRoom() {
    PTTCurrentRoom.endCurrentRoom()
  }

  @Test
  fun theCallScreenOpensFromTheChannelListJoinsItsRoomAndShowsWhoIsIn() {
    val alice = PttTestAccounts.number()
    val bob = alice + "2"
    accounts.become(bob)
    accounts.become(alice)
    PTTOutgoingMessageProcessor().processUpdateMessage(app, PTTActionType.CREATE, title = "Yard",
      participantsToBeAdded = hashMapOf(bob to PTTMember(bob, false, null)))
    val channelId = DatabaseFactory.getPttChannelTable(app).getPTTChannels().single().channelId
    if (ActiveCallRoom.hasActiveCall()) ActiveCallRoom.endActiveCallRoom()
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)

    // A tap on the channel's row in the PTT tab opens its call screen.
    val (main, row) = PttTestAccounts.pttTabRow("Yard")
    row.performClick()
    val call = Robolectric.buildActivity(PTTCallActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    waitFor { call.findViewById<TextView>(R.id.tvPTTChannelName).text == "Yard" }

    // Pressing the talk button outside the room joins it; Bob's device joins too.
    val mic = call.findViewById<View>(R.id.btnMicButton)
    mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
    mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    PttTestAccounts.waitForRoom(channelId)
    val bobRoom = LiveKit.create(app)
    runBlocking { bobRoom.connect("wss://${MediaServer.host}", MediaServer.token(channelId, "$bob.1", "Bob")) }
    val count = call.findViewById<TextView>(R.id.tvPTTChannelMemberCount)
    waitFor { count.isShown && count.text == "2 / 2" }

    // The count opens the sheet of who is in the room; the main screen's bar shows the channel.
    count.performClick()
    waitFor { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.recyclerViewParticipants)?.adapter?.itemCount == 2 }
    assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ptt_quick_action_view).visibility)

    bobRoom.disconnect()
  }
}
