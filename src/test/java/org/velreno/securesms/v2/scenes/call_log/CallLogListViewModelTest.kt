/*
 * Writes three call records directly into the call database and checks how the call-log view model
 * groups and filters them. Two answered outgoing calls to the same number must collapse into one
 * row with a count of 2. That row is listed after a later unanswered incoming call. Switching to
 * the missed tab must keep only that incoming call.
 */
package org.velreno.securesms.v2.scenes.call_log

import android.app.Application
import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.prisanex.call.CallDirection
import org.prisanex.call.CallEndOrFailReason
import org.prisanex.call.CallState
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.call.CallDatabaseProviderImpl
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel
import org.velreno.securesms.v2.scenes.call_log.presentation.CallLogListViewModel

@RunWith(RobolectricTestRunner::class)
class CallLogListViewModelTest {

  private val app: Application = RuntimeEnvironment.getApplication()

  /**
   * Creates a call at time at; when answered, it is marked started one second later and ended at
   * at + 5000 with a duration of 4000 and text "00:04", otherwise it stays in its IDLE state.
   */
  private fun call(id: Long, room: String, direction: CallDirection, at: Long, who: String, answered: Boolean) = runBlocking {
    val calls = CallDatabaseProviderImpl()
    calls.createCall(id, room, "", "t", "h", direction, at, false, false, listOf("$who:0"), listOf(who), CallState.IDLE, null, who, who)
    if (answered) {
      calls.updateCallStartedInfo(room, at + 1_000)
      calls.updateCallEndInfo(id, room, at + 5_000, 4_000, "00:04", CallState.ENDED, CallEndOrFailReason.SUCCESS, listOf("$who:4"), false)
    }
  }

  /**
   * Runs up to 50 rounds of advancing the main looper 50 ms and sleeping 10 ms, returning once
   * loadCallLogListFinished holds any value; it does not fail on timeout.
   */
  private fun CallLogListViewModel.awaitLoad() {
    repeat(50) {
      if (loadCallLogListFinished.value != null) return
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
      Thread.sleep(10)
    }
  }

  @Test
  fun runsOfTheSameCallShowAsOneRowWithItsCountAndTheMissedTabKeepsUnansweredIncomingCalls() {
    TextSecurePreferences.setLocalNumber(app, "+905550000001")
    call(1, "room-1", CallDirection.OUTGOING, 1_000, "+905550000002", true)
    call(2, "room-2", CallDirection.OUTGOING, 3_000, "+905550000002", true)
    call(3, "room-3", CallDirection.INCOMING, 5_000, "+905550000003", false)

    val viewModel = CallLogListViewModel(app)
    viewModel.awaitLoad()

    val rows = viewModel.callLogListItems.value!!.filterIsInstance<CallLogListModel>()
    // Newest first: room-3 at 5000 leads, and the group headed by room-2 at 3000 stands for both
    // calls to the same number.
    assertEquals(listOf("room-3", "room-2"), rows.map { it.roomId })
    assertEquals(2, rows[1].count)
    // The group's details list its calls newest first, room-2 at 3000 before room-1 at 1000.
    assertEquals(listOf("room-2", "room-1"), rows[1].details!!.map { it.roomId })

    // true selects the missed tab; runBlocking waits for the suspending switch, so the list is
    // read after it.
    runBlocking { viewModel.setCallLogTab(true) }
    assertEquals(listOf("room-3"), viewModel.callLogListItems.value!!.filterIsInstance<CallLogListModel>().map { it.roomId })
  }
}
