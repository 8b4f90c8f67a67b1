/*
 * Plain JVM tests of call rules. They cover how LiveKit disconnect reasons map to end reasons and
 * how CallScreenState changes on end and conference. They also cover which CallException
 * CallErrorHandler throws for a create response.
 */
package org.prisanex.call

import io.livekit.android.events.DisconnectReason
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.prisanex.call.network.model.CallCreateResponseDTO
import org.prisanex.call.network.model.CallErrorHandler
import org.prisanex.call.network.model.CallException
import org.prisanex.call.network.model.CallNoAvailableParticipantsError
import org.prisanex.call.network.model.CallParticipantBusyError
import org.prisanex.call.network.model.CallParticipantsBusyError
import org.prisanex.call.network.model.CallParticipantsUnavailableError
import org.prisanex.call.network.model.CallSyncActiveCallError
import org.whispersystems.signalservice.internal.util.JsonUtil

class CallRulesTest {

  @Test
  fun disconnectReasonsMapToTheCallsEndReason() {
    assertEquals(CallEndOrFailReason.REMOTE_DECLINED, DisconnectReason.REMOTE_DECLINED.toCallEndOrFailReason())
    assertEquals(CallEndOrFailReason.ROOM_CLOSED_OR_DELETED, DisconnectReason.ROOM_DELETED.toCallEndOrFailReason())
    assertEquals(CallEndOrFailReason.REMOTE_FAILURE, DisconnectReason.SIGNAL_CLOSE.toCallEndOrFailReason())
    // A disconnect this client started maps to UNKNOWN, not to a remote reason.
    assertEquals(CallEndOrFailReason.UNKNOWN, DisconnectReason.CLIENT_INITIATED.toCallEndOrFailReason())
  }

  @Test
  fun anEndedCallKeepsItsStateAnyOtherEndFailsAndAConferenceStaysOne() {
    // A started state whose start time is at time zero, so an end date equals the call's length.
    val started = CallScreenState.initial(1, "r", CallDirection.OUTGOING, false, false, "A", "1", null, null, null, null, null,
                                          false, false, Date(0), 2, conferenceCallConfigEnabled = true).withStartTime(Date(0))
    val ended = started.withEndReason(CallEndOrFailReason.SUCCESS, Date(3_725_000), CallState.ENDED)
    assertEquals(CallState.ENDED, ended.state)
    // 3,725,000 ms is 3725 s, i.e. 1 h 2 min 5 s, formatted as "01:02:05".
    assertEquals("01:02:05", ended.duration)
    // A non-SUCCESS reason given with CONNECTING ends the state as FAILED, not ENDED.
    assertEquals(CallState.FAILED, started.withEndReason(CallEndOrFailReason.NETWORK_ERROR, Date(1000), CallState.CONNECTING).state)
    assertTrue(started.withConference(true).withConference(false).isConference)
  }

  private fun response(json: String) = JsonUtil.fromJson(json, CallCreateResponseDTO::class.java)

  /**
   * Returns null when validation passes, otherwise the CallException it threw.
   */
  private fun failure(json: String): CallException? =
    try { CallErrorHandler.validateResponse(response(json)); null } catch (e: CallException) { e }

  @Test
  fun aCallNeedsOneAvailableParticipantAndOneBusyCalleeIsBusy() {
    // Each case maps participant values to an outcome. {1,0} passes, a lone 1 is one busy callee,
    // and {1,1} is several busy. {2,3} is unavailable, and {1,3} has none available.
    assertEquals(null, failure("""{"participants":{"a":1,"b":0}}"""))
    assertTrue(failure("""{"participants":{"a":1}}""") is CallParticipantBusyError)
    assertTrue(failure("""{"participants":{"a":1,"b":1}}""") is CallParticipantsBusyError)
    assertTrue(failure("""{"participants":{"a":2,"b":3}}""") is CallParticipantsUnavailableError)
    assertTrue(failure("""{"participants":{"a":1,"b":3}}""") is CallNoAvailableParticipantsError)
    // A sync flag alone, without participants, yields CallSyncActiveCallError.
    assertTrue(failure("""{"isSyncActiveCall":true}""") is CallSyncActiveCallError)
  }
}
