/*
 * Tests the main screen's calls tab against the test server and a LiveKit media server. Calls are
 * either written into the call database or placed and received through the call module.
 * MainActivity is then built from the launcher intent and switched to the calls tab, and its
 * RecyclerView rows are polled until their text matches. One test follows a row's info action to
 * the call's detail, one joins a declined conference from the tab, and one returns to the call
 * screen through the main screen's bar. ActiveCallRoom is ended after each test because its state
 * outlives a single test.
 */
package org.velreno.securesms.v2.scenes.call_log

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.livekit.android.ConnectOptions
import io.livekit.android.LiveKit
import io.livekit.android.room.Room
import io.livekit.server.MediaServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.prisanex.call.ActiveCallRoom
import org.prisanex.call.CallActivity
import org.prisanex.call.CallDirection
import org.prisanex.call.CallEndOrFailReason
import org.prisanex.call.CallManager
import org.prisanex.call.CallState
import org.prisanex.call.network.model.CreateMessageDTO
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.velreno.securesms.call.CallDatabaseProviderImpl
import org.velreno.securesms.call.CallNotificationProviderImpl
import org.velreno.securesms.call.CallPreferencesProviderImpl
import org.velreno.securesms.call.RecipientProviderImpl
import org.velreno.securesms.call.encryption.CallV3EncryptionManager
import org.velreno.securesms.call.encryption.CallV3EncryptionProvider
import org.velreno.securesms.testing.MainMenu.shown
import org.velreno.securesms.testing.MainMenu.texts
import org.velreno.securesms.testing.TestAccounts
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.scenes.call_log.presentation.CallLogListFragment
import org.velreno.securesms.v2.scenes.call_log_detail.CallLogDetailFragment
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity
import org.whispersystems.signalservice.internal.util.JsonUtil
import java.time.Duration

/** The main screen's calls tab as a tap on the bottom bar opens it: the call log, a call's detail, joining a running call. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class CallLogTabTest {

  private val app = RuntimeEnvironment.getApplication()

  /** AndroidViewModelFactory keeps the first Application it is given; this test's screens read this test's. */
  @Before
  fun forgetEarlierApplication() {
    // Resets the factory's static _instance by reflection, so view models built in this test get
    // this test's Application.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
  }

  @After
  fun endCall() {
    // Ends whatever call a test left in ActiveCallRoom, so it does not carry into the next test.
    ActiveCallRoom.endActiveCallRoom()
  }

  /**
   * Advances the main looper in 20 ms steps with a 20 ms sleep each for up to 10 seconds, then
   * asserts the condition, so a timeout fails the test here.
   */
  private fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
      Thread.sleep(20)
    }
    assertTrue(condition())
  }

  private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

  /**
   * Returns the first laid-out row with any text containing text, or null when none matches.
   */
  private fun row(list: RecyclerView, text: String): View? = rows(list).firstOrNull { child -> texts(child).any { it.contains(text) } }

  /** A call with [who] as the app's call module records it: created, then ended (answered: after [seconds]). */
  private fun call(room: String, direction: CallDirection, at: Long, who: String, seconds: Int?) = runBlocking {
    val calls = CallDatabaseProviderImpl()
    // The start time at doubles as the call id, so each call here needs a distinct at.
    calls.createCall(at, room, "", "t", "h", direction, at, false, false, listOf("$who:0"), listOf(who), CallState.IDLE, null, who, who)
    if (seconds != null) {
      calls.updateCallStartedInfo(room, at + 1_000)
      // An answered call starts one second in and ends seconds later, and its duration text is
      // zero-padded: 7 gives "00:07" and 12 gives "00:12", the texts the detail test reads back.
      calls.updateCallEndInfo(at, room, at + 1_000, at + 1_000 + seconds * 1_000L, "00:%02d".format(seconds), CallState.ENDED,
                              CallEndOrFailReason.SUCCESS, listOf("$who:4"), false)
    } else {
      // An unanswered call passes -1 where an answered one passes its start time, ends 30 seconds
      // after at, and closes with EXPIRED.
      calls.updateCallEndInfo(at, room, -1, at + 30_000, "00:00", CallState.ENDED, CallEndOrFailReason.EXPIRED, listOf("$who:-1"), false)
    }
  }

  /** The main screen from the launcher, switched to its calls tab. */
  private fun callsTab(): Pair<MainActivity, RecyclerView> {
    // Built from the launcher intent, so MainActivity starts as a normal launch of the app.
    val main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    // Setting selectedItemId selects the calls item on the bottom bar, as a tap would.
    main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_call_log_list
    // shown finds the CallLogListFragment on screen; the pair holds the activity and that
    // fragment's list.
    return Pair(main, shown(main, CallLogListFragment::class.java).requireView().findViewById(R.id.call_log_list_recycler_view))
  }

  @Test
  fun theCallsTabShowsARowPerCallAndTheInfoActionOpensThatCallsDetail() {
    TestAccounts.registerApp(app)
    val bob = TestAccounts.newNumber()
    val carol = TestAccounts.newNumber()
    // Two answered outgoing calls to one number, 12 and 7 seconds long, followed by a later
    // unanswered incoming call from another number.
    call("room-bob-1", CallDirection.OUTGOING, 10_000, bob, 12)
    call("room-bob-2", CallDirection.OUTGOING, 20_000, bob, 7)
    call("room-carol", CallDirection.INCOMING, 30_000, carol, null)

    val (main, list) = callsTab()
    // Waits for the missed-call row, and for the grouped row to show "(2)", the count for both
    // calls.
    waitFor { row(list, carol) != null && row(list, bob)?.let { "(2)" in texts(it) } == true }
    // Both calls to the one number share a row, so the list has two rows.
    assertEquals(2, rows(list).size)

    // The row's main layout is clicked before its info panel button; the detail fragment must be
    // showing after the second click.
    row(list, bob)!!.findViewById<View>(R.id.v2_row_call_log_list_item_main_layout).performClick()
    row(list, bob)!!.findViewById<View>(R.id.v2_row_call_log_list_item_panel_info).performClick()
    val detail = shown(main, CallLogDetailFragment::class.java).requireView()
    val calls = detail.findViewById<RecyclerView>(R.id.call_log_detail_recycler_view)
    waitFor { rows(calls).size == 2 }
    // The first mm:ss text of each detail row gives the durations newest first: the 7-second call
    // at 20000 before the 12-second call at 10000.
    assertEquals(listOf("00:07", "00:12"), rows(calls).map { texts(it).first { text -> text.matches(Regex("\\d\\d:\\d\\d")) } })
  }

  /**
   * Fetches CallManager with the same encryption, database, recipient, notification and preference
   * providers each time.
   */
  private fun calls() = CallManager.getInstance(app, CallV3EncryptionProvider(), CallDatabaseProviderImpl(), RecipientProviderImpl(),
                                                CallNotificationProviderImpl(), CallPreferencesProviderImpl())

  /** [caller]'s device places a conference with [callees] on the server and joins its room. */
  private fun placeConference(caller: String, callees: List<String>, roomId: String): Room {
    val server = TestAccounts.server(app)
    // The create request names the room, marks it as a conference without video, and lists each
    // callee under participantsCandidates with an empty value.
    val request = JsonUtil.mapper.createObjectNode().put("roomId", roomId).put("isConference", true).put("isVideo", false)
    request.putObject("participantsCandidates").apply { callees.forEach { put(it, "") } }
    // The request JSON is encrypted with the caller account's signaling on the server side, as the
    // caller's device would send it.
    val sealed = server.account(caller)!!.signaling.encrypt(JsonUtil.toJson(request).toByteArray())
    // The request goes out with messageType 0 and the sealed content; the token read from the
    // reply lets the caller join the room.
    val token = server.calls.create(server.account(caller)!!, 1, mapOf("messageType" to 0, "content" to sealed)).path("token").asText()
    // The caller connects to the media server with that token; the returned Room lets the test see
    // who else joins.
    return LiveKit.create(app).also { runBlocking { it.connect("wss://${MediaServer.host}", token, ConnectOptions(connectOnly = true)) } }
  }

  /** The call this app's account was just rung for, handed to the call module as the receive loop does. */
  private fun receiveCall() {
    val number = TextSecurePreferences.getLocalNumber(app)
    val server = TestAccounts.server(app)
    // Takes the last envelope queued for this account's device 1 whose messageType field is 1.
    val envelope = server.pending(server.account(number)!!, 1).last { JsonUtil.mapper.readTree(it.content).path("messageType").asInt() == 1 }
    // Its content is decrypted with this device's signaling key and parsed as the CreateMessageDTO
    // that handleCreateMessage takes.
    val create = JsonUtils.fromJson(String(CallV3EncryptionManager().decryptContentWithSignalingKey(envelope.content)!!), CreateMessageDTO::class.java)
    calls().handleCreateMessage(create, 0, false, number, true)
  }

  @Test
  fun aConferenceDeclinedHereIsListedAsRunningAndJoiningItFromTheTabPutsThisDeviceInItsRoom() {
    val alice = TestAccounts.newNumber()
    val carol = TestAccounts.newNumber()
    // Each number gets an account through become; the last call leaves the app on a third, new
    // number, which the conference rings along with the second.
    TestAccounts.become(app, alice)
    TestAccounts.become(app, carol)
    TestAccounts.become(app, TestAccounts.newNumber())
    // Appending the caller's number makes the room id unique per run.
    val room = "room-join-" + alice
    val alicesRoom = placeConference(alice, listOf(TextSecurePreferences.getLocalNumber(app), carol), room)
    receiveCall()
    // Waits for the call module to report the incoming call as ringing before declining it.
    waitFor { ActiveCallRoom.callState.value?.state == CallState.LOCAL_RINGING }
    runBlocking { ActiveCallRoom.sendDenyCallRequestRoom() }
    // After the decline no call is active on this device, while the caller's room stays connected.
    waitFor { !ActiveCallRoom.hasActiveCall() }

    val (main, list) = callsTab()
    // The top row shows its join button once the declined conference is listed as running.
    waitFor { list.getChildAt(0)?.findViewById<View>(R.id.join_call_view_join_button)?.visibility == View.VISIBLE }
    assertTrue(texts(list.getChildAt(0)).containsAll(listOf(app.getString(R.string.JoinCallView_group_call_in_progress), "2 participants")))
    // Drains every intent already started on the application, so the check below sees only what
    // the join starts.
    while (shadowOf(app).nextStartedActivity != null) Unit
    list.getChildAt(0).findViewById<View>(R.id.join_call_view_join_button).performClick()
    // This device must be in the same room and see a remote participant, and the caller's Room
    // must in turn see this device.
    waitFor { ActiveCallRoom.currentRoomId == room && ActiveCallRoom.room?.remoteParticipants?.isNotEmpty() == true }
    waitFor { alicesRoom.remoteParticipants.isNotEmpty() }
    var screen: Intent? = null
    // Keeps the first intent found across polls, since the activity may start only after the join
    // completes.
    waitFor { screen = screen ?: shadowOf(app).nextStartedActivity; screen != null }
    assertEquals(CallActivity::class.java.name, screen!!.component?.className)
  }

  @Test
  fun withACallRunningTheMainScreensBarReturnsToTheCallScreen() {
    val bob = TestAccounts.newNumber()
    TestAccounts.become(app, bob)
    val alice = TestAccounts.newNumber()
    TestAccounts.become(app, alice)
    // The app, left on the second number by become, places a call to the first number.
    calls().startCall(listOf(bob), false, false, null, "Bob", bob, null, alice, false)
    // CALLING is the state reached after the call has been placed, before the callee connects.
    waitFor { ActiveCallRoom.callState.value?.state == CallState.CALLING }
    val server = TestAccounts.server(app)
    // The callee's only queued envelope for device 1 is read as JSON, and its binary content is
    // decrypted with the callee's signaling, which yields the server URL and token to join with.
    val bobsCall = JsonUtils.fromJson(server.account(bob)!!.signaling.decrypt(JsonUtil.mapper.readTree(
      server.pending(server.account(bob)!!, 1).single().content).path("content").binaryValue()), CreateMessageDTO::class.java)
    // Connecting the callee's LiveKit client to that room is followed by the call reaching
    // STARTED.
    LiveKit.create(app).also { runBlocking { it.connect("wss://${bobsCall.callServerUrl}", bobsCall.token!!, ConnectOptions(connectOnly = true)) } }
    waitFor { ActiveCallRoom.callState.value?.state == CallState.STARTED }

    val main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    // With a call running, the main screen shows the join-call bar, and the bar must name the
    // callee's number.
    val bar = main.findViewById<View>(R.id.activity_main_join_call_layout)
    waitFor { bar.visibility == View.VISIBLE }
    waitFor { texts(bar).contains(bob) }
    // Drains earlier started intents so the assertion reads only the one the bar's click starts.
    while (shadowOf(app).nextStartedActivity != null) Unit
    bar.performClick()
    // Clicking the bar must start CallActivity from the main activity.
    assertEquals(CallActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
  }
}
