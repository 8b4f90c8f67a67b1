/*
 * Checks the floor of a PTT channel's room in both directions. Alice creates a channel with Bob as
 * a member and joins its room through PTTCurrentRoom. A second LiveKit client joins with Bob's
 * identity and turns its microphone on and off, and the test waits for PTTCurrentRoom to show Bob
 * as the speaker and then no one. Alice then enables her microphone through PTTCallViewModel, and
 * Bob's client must see her as its one remote participant with the microphone on. The @After hook
 * ends the room even when a wait times out.
 */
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

@RunWith(RobolectricTestRunner::class)
class PTTFloorTest {

  private val app = RuntimeEnvironment.getApplication()
  private val accounts = PttTestAccounts(app)

  @Test
  fun aFloorTakenByOneMemberIsSeenByTheOther() {
    val alice = PttTestAccounts.number()
    val bob = alice + "2"
    // Bob is set up first and Alice last, so Alice's account is the one in use when the channel is
    // created below.
    accounts.become(bob)
    accounts.become(alice)
    PTTOutgoingMessageProcessor().processUpdateMessage(app, PTTActionType.CREATE, title = "Gate",
      participantsToBeAdded = hashMapOf(bob to PTTMember(bob, false, null)))
    // single() fails if the create stored no channel or more than one.
    val channelId = DatabaseFactory.getPttChannelTable(app).getPTTChannels().single().channelId

    // A call left by another test would keep the channel from connecting.
    if (ActiveCallRoom.hasActiveCall()) ActiveCallRoom.endActiveCallRoom()
    PTTCurrentRoom.connectToChannel(channelId)
    PttTestAccounts.waitForRoom(channelId)

    // Bob's device joins the channel's room and takes the floor.
    val bobRoom = LiveKit.create(app)
    // Bob's identity is his number followed by ".1", the same form the test later expects for
    // Alice. The display name "Bob" in the token is the value activeSpeakerName must report.
    runBlocking { bobRoom.connect("wss://${MediaServer.host}", MediaServer.token(channelId, "$bob.1", "Bob")) }
    // Two participants means both Alice's connection and Bob's client are listed.
    waitFor { PTTCurrentRoom.activeParticipants.value?.size == 2 }
    runBlocking { bobRoom.localParticipant.setMicrophoneEnabled(true) }
    // Each microphone toggle is followed by a wait on PTTCurrentRoom's LiveData. The name appears
    // while Bob's microphone is on, and null means nobody holds the floor.
    waitFor { PTTCurrentRoom.activeSpeakerName.value == "Bob" }
    runBlocking { bobRoom.localParticipant.setMicrophoneEnabled(false) }
    waitFor { PTTCurrentRoom.activeSpeakerName.value == null }

    // Alice takes it through the call screen's view model; Bob's device hears her.
    PTTCallViewModel(app).setMicEnable()
    // singleOrNull yields null rather than throwing while Alice has not appeared yet, so the wait
    // keeps polling instead of failing.
    waitFor { bobRoom.remoteParticipants.values.singleOrNull()?.isMicrophoneEnabled == true }
    assertEquals("$alice.1", bobRoom.remoteParticipants.values.single().identity?.value)

    PTTCurrentRoom.endCurrentRoom()
    bobRoom.disconnect()
  }

  @After
  fun leaveTheRoom() {
    PTTCurrentRoom.endCurrentRoom()
  }
}
