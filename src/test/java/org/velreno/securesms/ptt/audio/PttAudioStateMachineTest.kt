/*
 * Tests PttAudioStateMachine as a pure reducer: each event turns a snapshot into a new snapshot
 * plus a list of audio actions, with no devices involved. The run helper starts from the default
 * snapshot, feeds events in order and concatenates every transition's actions. A test can
 * therefore compare the end state and the whole action sequence at once. The cases cover arming a
 * route before the mic opens, and giving up on a timeout, lost focus, a late route reply or a
 * remote speaker. They also cover the linger mode, which keeps the route between presses.
 */
package org.velreno.securesms.ptt.audio

import org.junit.Assert.assertEquals
import org.junit.Test
import org.velreno.securesms.ptt.audio.PttAudioAction.AcquireRoute
import org.velreno.securesms.ptt.audio.PttAudioAction.CancelLinger
import org.velreno.securesms.ptt.audio.PttAudioAction.PlayBeep
import org.velreno.securesms.ptt.audio.PttAudioAction.ReleaseRoute
import org.velreno.securesms.ptt.audio.PttAudioAction.SetMicEnabled
import org.velreno.securesms.ptt.audio.PttAudioAction.StartLinger

class PttAudioStateMachineTest {

  /**
   * Each reduce gets the snapshot the previous one returned, so events must be listed in the order
   * they would occur.
   */
  private fun run(machine: PttAudioStateMachine, vararg events: PttAudioEvent): Pair<PttAudioSnapshot, List<PttAudioAction>> {
    var snapshot = PttAudioSnapshot()
    val actions = mutableListOf<PttAudioAction>()
    for (event in events) {
      val transition = machine.reduce(snapshot, event)
      snapshot = transition.snapshot
      actions += transition.actions
    }
    return snapshot to actions
  }

  @Test
  fun talkingOpensTheMicOnlyOnceTheRouteIsReadyAndGivesTheRouteBackAfter() {
    val machine = PttAudioStateMachine(linger = false)
    val (live, toLive) = run(machine, PttAudioEvent.ChannelJoined, PttAudioEvent.PttPressed, PttAudioEvent.RouteReady)
    // Pressing only asks for the route; the mic opens and the beep plays once RouteReady arrives,
    // so reaching LIVE takes all three events.
    assertEquals(PttAudioSnapshot(PttAudioState.LIVE, transmitting = true), live)
    assertEquals(listOf(AcquireRoute, SetMicEnabled(true), PlayBeep), toLive)

    val back = machine.reduce(live, PttAudioEvent.PttReleased)
    assertEquals(PttAudioSnapshot(PttAudioState.READY), back.snapshot)
    // Release closes the mic first and then hands the route back.
    assertEquals(listOf(SetMicEnabled(false), ReleaseRoute), back.actions)
  }

  /**
   * Each case runs its own sequence from the default snapshot. Whatever interrupts the talk, the
   * end state is READY and any acquired route is released. When RemoteSpeakingStarted comes before
   * the press, no route is ever requested and remoteSpeaking stays set.
   */
  @Test
  fun aLostRouteATimeoutOrARemoteSpeakerStopTalkingBeforeOrWhileLive() {
    val machine = PttAudioStateMachine(linger = false)
    // A press whose route never answers is dropped on ArmingTimeout: the route is released without
    // the mic ever opening.
    assertEquals(PttAudioSnapshot(PttAudioState.READY) to listOf(AcquireRoute, ReleaseRoute),
                 run(machine, PttAudioEvent.ChannelJoined, PttAudioEvent.PttPressed, PttAudioEvent.ArmingTimeout))
    // Losing focus while live undoes the same steps as a release: the mic goes off, then the route
    // is released.
    assertEquals(PttAudioSnapshot(PttAudioState.READY) to listOf(AcquireRoute, SetMicEnabled(true), PlayBeep, SetMicEnabled(false), ReleaseRoute),
                 run(machine, PttAudioEvent.ChannelJoined, PttAudioEvent.PttPressed, PttAudioEvent.RouteReady, PttAudioEvent.FocusLost))
    // A late route answer after the press was let go changes nothing.
    assertEquals(PttAudioSnapshot(PttAudioState.READY) to listOf(AcquireRoute, ReleaseRoute),
                 run(machine, PttAudioEvent.ChannelJoined, PttAudioEvent.PttPressed, PttAudioEvent.PttReleased, PttAudioEvent.RouteReady))
    // Nobody starts over a remote speaker.
    assertEquals(PttAudioSnapshot(PttAudioState.READY, remoteSpeaking = true) to emptyList<PttAudioAction>(),
                 run(machine, PttAudioEvent.ChannelJoined, PttAudioEvent.RemoteSpeakingStarted, PttAudioEvent.PttPressed))
  }

  @Test
  fun lingerKeepsTheRouteSoTalkingAgainNeedsNoArmingAndLeavingGivesEverythingBack() {
    val machine = PttAudioStateMachine(linger = true)
    val (lingering, actions) = run(machine, PttAudioEvent.ChannelJoined, PttAudioEvent.PttPressed, PttAudioEvent.RouteReady, PttAudioEvent.PttReleased)
    // With linger on, release closes the mic but keeps the route, marking the snapshot as
    // lingering instead of emitting ReleaseRoute.
    assertEquals(PttAudioSnapshot(PttAudioState.READY, lingering = true), lingering)
    assertEquals(listOf(AcquireRoute, SetMicEnabled(true), PlayBeep, SetMicEnabled(false), StartLinger), actions)

    // From lingering, a press goes straight to LIVE: CancelLinger takes the place of AcquireRoute,
    // so no RouteReady is needed.
    val again = machine.reduce(lingering, PttAudioEvent.PttPressed)
    assertEquals(PttAudioSnapshot(PttAudioState.LIVE, transmitting = true), again.snapshot)
    assertEquals(listOf(CancelLinger, SetMicEnabled(true), PlayBeep), again.actions)

    // If no press comes, LingerExpired releases the route that the linger kept.
    assertEquals(listOf(ReleaseRoute), machine.reduce(lingering, PttAudioEvent.LingerExpired).actions)
    // Leaving the channel while live resets to the default snapshot, closing the mic and giving
    // back the route.
    val left = machine.reduce(again.snapshot, PttAudioEvent.ChannelLeft)
    assertEquals(PttAudioSnapshot() to listOf(SetMicEnabled(false), ReleaseRoute), left.snapshot to left.actions)
  }
}
