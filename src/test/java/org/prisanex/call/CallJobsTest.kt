/*
 * End-to-end call tests under Robolectric, against a LocalServer at the app's service url and
 * LiveKit rooms. become makes an account current, and the last become decides whose device the app
 * is. Calls are either placed here through CallManager, with the callee's signalling message read
 * off the server, or placed as another account with placeAs and fed in through
 * handleCreateMessage. await polls ActiveCallRoom state while running the main looper. Outcomes
 * are checked in the call table via record and on CallActivity's Compose semantics. @After ends
 * any active room so no call carries into the next test.
 */
package org.prisanex.call

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import io.livekit.android.ConnectOptions
import io.livekit.android.LiveKit
import io.livekit.android.events.DisconnectReason
import io.livekit.android.room.Room
import io.livekit.server.MediaServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.prisanex.call.network.model.BusyMessageDTO
import org.prisanex.call.network.model.CreateMessageDTO
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.call.CallDatabaseProviderImpl
import org.velreno.securesms.call.CallNotificationProviderImpl
import org.velreno.securesms.call.CallPreferencesProviderImpl
import org.velreno.securesms.call.RecipientProviderImpl
import org.velreno.securesms.call.encryption.CallV3EncryptionManager
import org.velreno.securesms.call.encryption.CallV3EncryptionProvider
import org.velreno.securesms.crypto.IdentityKeyUtil
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.util.Base64
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.signalservice.internal.server.LocalServer
import org.whispersystems.signalservice.internal.util.JsonUtil
import java.security.SecureRandom

@RunWith(RobolectricTestRunner::class)
class CallJobsTest {

  private val app: Application = RuntimeEnvironment.getApplication()
  private val server = LocalServer.at(app.getString(R.string.signal_service_url))
  /**
   * The numbers come from the clock, so each run gets fresh server accounts. bob and carol append
   * one digit to alice's number.
   */
  private val alice = "+9055" + System.nanoTime() % 100000000
  private val bob = alice + "2"
  private val carol = alice + "3"

  /** Makes [number] the account this app runs as. */
  private fun become(number: String) {
    // The account is created only if the server lacks it, with a fixed password and random bytes
    // encoded in base64.
    if (server.account(number) == null) server.createAccount(number, "pw", Base64.encodeBytes(ByteArray(52).also { SecureRandom().nextBytes(it) }), "N$number")
    // The app's preferences switch to this account, so later requests and decryption act as it.
    TextSecurePreferences.setLocalNumber(app, number)
    TextSecurePreferences.setPushServerPassword(app, "pw")
    TextSecurePreferences.setSignalingKey(app, server.account(number)!!.signalingKey)
    // Every account made current here gets the same public identity key from this app's key pair.
    server.account(number)!!.identityKey = IdentityKeyUtil.getIdentityKeyPair(app).publicKey.serialize()
  }

  private fun calls() = CallManager.getInstance(app, CallV3EncryptionProvider(), CallDatabaseProviderImpl(), RecipientProviderImpl(),
                                                CallNotificationProviderImpl(), CallPreferencesProviderImpl())

  /**
   * Each pass runs pending main-looper work, so LiveData and posted callbacks can change state.
   * check fails with the label after 10 seconds.
   */
  private fun await(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
      check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(20)
    }
  }

  /** Another account's device: places a call on the server and joins it (null: nobody could take it). */
  private fun placeAs(caller: String, callee: String, roomId: String): Room? {
    // The request names the room, turns conference and video off, and lists the callee as the only
    // candidate. It is sealed with the caller's signalling and sent as message type 0.
    val request = JsonUtil.mapper.createObjectNode().put("roomId", roomId).put("isConference", false).put("isVideo", false)
    request.putObject("participantsCandidates").put(callee, "")
    val sealed = server.account(caller)!!.signaling.encrypt(JsonUtil.toJson(request).toByteArray())
    val response = server.calls.create(server.account(caller)!!, 1, mapOf("messageType" to 0, "content" to sealed))
    // A response without a token yields null, as the busy test expects when the callee is already
    // in a call.
    val token = response.path("token").asText(null) ?: return null
    return LiveKit.create(app).also { runBlocking { it.connect("wss://${MediaServer.host}", token, ConnectOptions(connectOnly = true)) } }
  }

  /** The call messages waiting for this app's account, opened. */
  private fun received(type: Int): String {
    val number = TextSecurePreferences.getLocalNumber(app)
    // Picks the newest pending envelope of the given type; the tests parse type 1 as a create
    // message and type 4 as a busy message.
    val envelope = server.pending(server.account(number)!!, 1).last { JsonUtil.mapper.readTree(it.content).path("messageType").asInt() == type }
    return String(CallV3EncryptionManager().decryptContentWithSignalingKey(envelope.content)!!)
  }

  /**
   * Reads up to 100 records, turns each row into a column-to-string map, and returns the first
   * whose room_id matches.
   */
  private fun record(roomId: String): Map<String, String?> =
    DatabaseFactory.getCallTable(app).getCallRecords(100).use { cursor ->
      generateSequence { if (cursor.moveToNext()) cursor.columnNames.associateWith { cursor.getString(cursor.getColumnIndexOrThrow(it)) } else null }
        .first { it["room_id"] == roomId }
    }

  /** The call screen's Compose nodes, in drawing order. */
  private fun nodes(screen: Activity): List<SemanticsNode> {
    // Searches the view tree depth-first for the first Compose root that exposes semantics.
    fun root(view: View): ViewRootForTest? = view as? ViewRootForTest
      ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { root(group.getChildAt(it)) } }
    // The main looper advances four times by 20 ms so pending frames and recompositions run before
    // the tree is read.
    repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)) }
    // With merging off, each text and button is a node of its own rather than folded into its
    // parent.
    return root(screen.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
  }

  private fun texts(screen: Activity) = nodes(screen).flatMap { node -> node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList() }

  /** The screen's buttons; the call controls end with audio device, microphone, hang up. */
  private fun buttons(screen: Activity) = nodes(screen).filter { it.config.getOrNull(SemanticsActions.OnClick) != null }

  /**
   * Calls the node's click action directly instead of sending a touch.
   */
  private fun SemanticsNode.click() = config[SemanticsActions.OnClick].action!!.invoke()

  @After
  fun endCall() {
    ActiveCallRoom.endActiveCallRoom()
  }

  @Test
  fun aCallPlacedHereRingsTheCalleeAndEndsWhenTheCalleeHangsUp() {
    become(bob)
    become(alice)
    calls().startCall(listOf(bob), false, false, null, "Bob", bob, null, alice, false)
    await("the call to connect") { ActiveCallRoom.callState.value?.state == CallState.CALLING }
    // startCall launched CallActivity, which Robolectric records as the next started activity.
    assertEquals(CallActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    val roomId = ActiveCallRoom.currentRoomId!!

    // bob's only pending message is decrypted with his signalling and parsed as the create message
    // that names the caller, server and token.
    val bobsCall = JsonUtils.fromJson(server.account(bob)!!.signaling.decrypt(JsonUtil.mapper.readTree(
      server.pending(server.account(bob)!!, 1).single().content).path("content").binaryValue()), CreateMessageDTO::class.java)
    assertEquals(alice, bobsCall.caller)
    val bobsRoom = LiveKit.create(app)
    // bob joins as a full participant. The test then waits for REMOTE_RINGING, and after
    // sendSetActiveRoom for STARTED.
    runBlocking { bobsRoom.connect("wss://${bobsCall.callServerUrl}", bobsCall.token!!, ConnectOptions(connectOnly = false)) }
    await("the callee to ring") { ActiveCallRoom.callState.value?.state == CallState.REMOTE_RINGING }
    bobsRoom.sendSetActiveRoom()
    await("the call to start") { ActiveCallRoom.callState.value?.state == CallState.STARTED }

    // The callee leaving ends the call, and the record ends as SUCCESS with the outgoing
    // direction.
    bobsRoom.disconnect()
    await("the call to end") { !ActiveCallRoom.hasActiveCall() }
    await("the record to end") { record(roomId)["call_end_reason"] == CallEndOrFailReason.SUCCESS.name }
    assertEquals(CallDirection.OUTGOING.type.toString(), record(roomId)["call_direction"])
  }

  @Test
  fun aCallReceivedHereRingsAndAnsweredStartsThenTheCallersHangUpEndsIt() {
    become(alice)
    become(bob)
    // bob was made current last, so this app is bob's device and alice calls from the server side.
    val alicesRoom = placeAs(alice, bob, "room-accept-$bob")!!
    calls().handleCreateMessage(JsonUtils.fromJson(received(1), CreateMessageDTO::class.java), 0, false, bob, false)
    await("the call to ring") { ActiveCallRoom.callState.value?.state == CallState.LOCAL_RINGING }
    assertEquals(CallDirection.INCOMING, ActiveCallRoom.callState.value!!.direction)

    ActiveCallRoom.acceptCall()
    await("the call to start") { ActiveCallRoom.callState.value?.state == CallState.STARTED }
    // Once accepted, the caller's room sees this device as a remote participant.
    await("the caller to hear the callee") { alicesRoom.remoteParticipants.isNotEmpty() }

    alicesRoom.disconnect()
    await("the call to end") { !ActiveCallRoom.hasActiveCall() }
    await("the record to end") { record("room-accept-$bob")["call_end_reason"] == CallEndOrFailReason.SUCCESS.name }
  }

  @Test
  fun aCallDeclinedHereEndsAsDeclinedAndTheCallerHearsItWasDeclined() {
    become(alice)
    become(bob)
    val alicesRoom = placeAs(alice, bob, "room-deny-$bob")!!
    calls().handleCreateMessage(JsonUtils.fromJson(received(1), CreateMessageDTO::class.java), 0, false, bob, false)
    await("the call to ring") { ActiveCallRoom.callState.value?.state == CallState.LOCAL_RINGING }

    // Denying while ringing disconnects the caller with REMOTE_DECLINED and records the call as
    // DECLINED.
    ActiveCallRoom.sendDenyCallRequestRoom()
    await("the call to end") { !ActiveCallRoom.hasActiveCall() }
    assertEquals(DisconnectReason.REMOTE_DECLINED, alicesRoom.disconnectEvents.value?.reason)
    await("the record to end") { record("room-deny-$bob")["call_end_reason"] == CallEndOrFailReason.DECLINED.name }
  }

  @Test
  fun aCallThatFindsThisDeviceBusyIsRecordedAsMissed() {
    become(carol)
    become(alice)
    become(bob)
    // alice's call keeps bob ringing. carol's second call then gets no token, and the server
    // queues a type 4 message for bob. Handling it raises the dismiss count by one and records
    // carol's room as BUSY, while the first room stays active.
    placeAs(alice, bob, "room-first-$bob")
    calls().handleCreateMessage(JsonUtils.fromJson(received(1), CreateMessageDTO::class.java), 0, false, bob, false)
    await("the call to ring") { ActiveCallRoom.callState.value?.state == CallState.LOCAL_RINGING }

    assertEquals(null, placeAs(carol, bob, "room-second-$bob"))
    val missedBefore = TextSecurePreferences.getDismissCallCount(app)
    calls().handleBusyMessage(JsonUtils.fromJson(received(4), BusyMessageDTO::class.java), carol, bob)
    await("the missed call") { TextSecurePreferences.getDismissCallCount(app) == missedBefore + 1 }
    assertEquals(carol, record("room-second-$bob")["caller"])
    assertEquals(CallEndOrFailReason.BUSY.name, record("room-second-$bob")["call_end_reason"])
    assertTrue(ActiveCallRoom.currentRoomId == "room-first-$bob")
  }

  @Test
  fun thePlacedCallsScreenShowsTheCalleeAndItsControlsMuteAndHangUp() {
    become(bob)
    become(alice)
    calls().startCall(listOf(bob), false, false, null, "Bob", bob, null, alice, false)
    await("the call to connect") { ActiveCallRoom.callState.value?.state == CallState.CALLING }
    // The screen is built from the intent startCall launched, so it shows the call just placed.
    val screen = Robolectric.buildActivity(CallActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    assertTrue(texts(screen).containsAll(listOf("Bob", app.getString(R.string.call_state_calling))))

    val roomId = ActiveCallRoom.currentRoomId!!
    // Following the controls' order, the microphone is second to last and hang up is last.
    val microphone = buttons(screen).let { it[it.size - 2] }
    await("the microphone to go off") {
      // The room turns the microphone on once it may publish; a tap made before that is undone.
      if (ActiveCallRoom.room?.localParticipant?.isMicrophoneEnabled == true) microphone.click()
      ActiveCallRoom.callState.value!!.isMuted
    }
    buttons(screen).last().click()
    await("the call to end") { !ActiveCallRoom.hasActiveCall() }
    await("the record to end") { record(roomId)["call_end_reason"] == CallEndOrFailReason.CANCELLED.name }
  }

  @Test
  fun aReceivedCallRingsOnTheScreenItsNotificationOpensAndAcceptingShowsTheCall() {
    become(alice)
    become(bob)
    val alicesRoom = placeAs(alice, bob, "room-screen-$bob")!!
    calls().handleCreateMessage(JsonUtils.fromJson(received(1), CreateMessageDTO::class.java), 0, false, bob, false)
    await("the call to ring") { ActiveCallRoom.callState.value?.state == CallState.LOCAL_RINGING }
    val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
    // The screen is opened with the intent saved in the newest notification's content intent, as
    // tapping it would.
    val screen = Robolectric.buildActivity(CallActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
    await("the screen to ring") { texts(screen).contains(app.getString(R.string.incoming_voice_call)) }

    // On the ringing screen, the last button's click is followed by the call reaching STARTED.
    buttons(screen).last().click()
    await("the call to start") { ActiveCallRoom.callState.value?.state == CallState.STARTED }
    await("the caller to hear the callee") { alicesRoom.remoteParticipants.isNotEmpty() }
    // The accepted call's screen, as the notification opens it again, counts the call's time.
    val call = Robolectric.buildActivity(CallActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
    // The timer must match two digits after "00:", so the call shows under a minute of time and no
    // longer the incoming label.
    await("the screen to show the call's time") { app.getString(R.string.incoming_voice_call) !in texts(call) && texts(call).any { it.matches(Regex("00:\\d\\d")) } }
  }

  @Test
  fun aConferencePlacedHereShowsEveryoneWhoJoinedIt() {
    become(bob)
    become(carol)
    become(alice)
    // This conference with bob and carol is placed by alice. Each callee reads its own create
    // message and joins, and the room then holds two remote participants.
    calls().startCall(listOf(bob, carol), false, true, null, "Team", alice, null, alice, true)
    await("the call to connect") { ActiveCallRoom.callState.value?.state == CallState.CALLING }
    val screen = Robolectric.buildActivity(CallActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    for (number in listOf(bob, carol)) {
      val call = JsonUtils.fromJson(server.account(number)!!.signaling.decrypt(JsonUtil.mapper.readTree(
        server.pending(server.account(number)!!, 1).single().content).path("content").binaryValue()), CreateMessageDTO::class.java)
      LiveKit.create(app).also { runBlocking { it.connect("wss://${call.callServerUrl}", call.token!!, ConnectOptions(connectOnly = true)) } }
    }
    await("both to join") { ActiveCallRoom.room?.remoteParticipants?.size == 2 }
    assertTrue(ActiveCallRoom.callState.value!!.isConference && "You" in texts(screen))
  }
}
