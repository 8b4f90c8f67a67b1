/*
 * Stores two calls through CallDatabaseProviderImpl and reads them back through
 * CallLogListCursorLoader and CallLogListReader. It checks that the list is newest first, and that
 * each entry carries its end reason, direction, duration and video flag.
 */
package org.velreno.securesms.v2.dal

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.prisanex.call.CallDirection
import org.prisanex.call.CallEndOrFailReason
import org.prisanex.call.CallState
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.call.CallDatabaseProviderImpl
import org.velreno.securesms.util.TextSecurePreferences

@RunWith(RobolectricTestRunner::class)
class CallLogListReaderTest {

  private val app: Application = RuntimeEnvironment.getApplication()

  @Test
  fun theCallLogListsStoredCallsNewestFirstWithHowEachEnded() = runBlocking {
    TextSecurePreferences.setLocalNumber(app, "+905550000001")
    val calls = CallDatabaseProviderImpl()
    calls.createCall(1, "room-out", "", "t", "h", CallDirection.OUTGOING, 1_000, false, true, listOf("+905550000002:0"),
                     listOf("+905550000002"), CallState.IDLE, null, "+905550000002", "Bob")
    // Ends the outgoing call as ENDED with SUCCESS and the display duration "01:03".
    calls.updateCallEndInfo(1, "room-out", 2_000, 65_000, "01:03", CallState.ENDED, CallEndOrFailReason.SUCCESS, listOf("+905550000002:5"), false)
    // The incoming call is stored already FAILED with EXPIRED and is never updated afterwards.
    calls.createCall(2, "room-in", "", "t", "h", CallDirection.INCOMING, 5_000, false, false, listOf("+905550000003:-1"),
                     listOf("+905550000003"), CallState.FAILED, null, "+905550000003", "Carol", CallEndOrFailReason.EXPIRED)

    // The sequence stops at the first null, that is, once getNext returns false; use closes the
    // reader afterwards.
    val models = CallLogListReader(app, CallLogListCursorLoader(app).getCursor()!!).use { reader ->
      generateSequence { if (reader.getNext()) reader.getCurrent() else null }.toList()
    }

    // room-in was created at 5_000, later than room-out at 1_000, so it is listed first.
    assertEquals(listOf("room-in", "room-out"), models.map { it.roomId })
    assertEquals(CallEndOrFailReason.EXPIRED, models[0].callEndReason)
    // The failed call was never updated with end info, so it has no start time.
    assertEquals(null, models[0].callStartedAt)
    assertEquals(CallDirection.OUTGOING, models[1].callDirection)
    assertEquals("01:03", models[1].callDuration)
    assertEquals(true, models[1].isVideoCall)
  }
}
