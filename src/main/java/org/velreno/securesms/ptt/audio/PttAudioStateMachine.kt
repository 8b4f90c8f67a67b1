/*
 * The rules of push-to-talk audio, as a pure reduction from a snapshot and an event to the next
 * snapshot and the actions to run:
 * - Talking needs the audio route: pressing asks for it (ARMING) and the microphone opens, with a
 *   beep, only once it is ready (LIVE). Letting go, a lost route or focus, or the arming timeout
 *   gives it back.
 * - Nobody starts talking over a remote speaker; the remote speaker is tracked in every state.
 * - With linger, the route is kept for a while after talking, so talking again needs no arming;
 *   the linger timer gives it back when it runs out.
 * - Leaving the channel closes the microphone and gives back everything held.
 * Events that don't apply to the current state change nothing.
 */
package org.velreno.securesms.ptt.audio

import org.velreno.securesms.ptt.audio.PttAudioAction.AcquireRoute
import org.velreno.securesms.ptt.audio.PttAudioAction.CancelLinger
import org.velreno.securesms.ptt.audio.PttAudioAction.PlayBeep
import org.velreno.securesms.ptt.audio.PttAudioAction.ReleaseRoute
import org.velreno.securesms.ptt.audio.PttAudioAction.SetMicEnabled
import org.velreno.securesms.ptt.audio.PttAudioAction.StartLinger

internal class PttAudioStateMachine(private val linger: Boolean) {

    fun reduce(snapshot: PttAudioSnapshot, event: PttAudioEvent): PttAudioTransition {
        val state = snapshot.state
        if (state == PttAudioState.IDLE && event != PttAudioEvent.ChannelJoined) return stay(snapshot)

        return when (event) {
            PttAudioEvent.ChannelJoined ->
                if (state == PttAudioState.IDLE) PttAudioTransition(PttAudioSnapshot(PttAudioState.READY), emptyList()) else stay(snapshot)

            PttAudioEvent.ChannelLeft -> {
                val actions = mutableListOf<PttAudioAction>()
                if (snapshot.transmitting) actions += SetMicEnabled(false)
                if (snapshot.lingering) actions += CancelLinger
                if (holdsRoute(snapshot)) actions += ReleaseRoute
                PttAudioTransition(PttAudioSnapshot(), actions)
            }

            PttAudioEvent.RemoteSpeakingStarted -> PttAudioTransition(snapshot.copy(remoteSpeaking = true), emptyList())

            PttAudioEvent.RemoteSpeakingStopped -> PttAudioTransition(snapshot.copy(remoteSpeaking = false), emptyList())

            PttAudioEvent.PttPressed -> when {
                state != PttAudioState.READY || snapshot.remoteSpeaking -> stay(snapshot)
                snapshot.lingering -> PttAudioTransition(
                    snapshot.copy(state = PttAudioState.LIVE, transmitting = true, lingering = false),
                    listOf(CancelLinger, SetMicEnabled(true), PlayBeep)
                )
                else -> PttAudioTransition(snapshot.copy(state = PttAudioState.ARMING), listOf(AcquireRoute))
            }

            PttAudioEvent.RouteReady ->
                if (state == PttAudioState.ARMING) {
                    PttAudioTransition(snapshot.copy(state = PttAudioState.LIVE, transmitting = true), listOf(SetMicEnabled(true), PlayBeep))
                } else {
                    stay(snapshot)
                }

            PttAudioEvent.PttReleased -> when (state) {
                PttAudioState.ARMING -> PttAudioTransition(snapshot.copy(state = PttAudioState.READY), listOf(ReleaseRoute))
                PttAudioState.LIVE ->
                    if (linger) {
                        PttAudioTransition(snapshot.copy(state = PttAudioState.READY, transmitting = false, lingering = true),
                                           listOf(SetMicEnabled(false), StartLinger))
                    } else {
                        PttAudioTransition(snapshot.copy(state = PttAudioState.READY, transmitting = false), listOf(SetMicEnabled(false), ReleaseRoute))
                    }
                else -> stay(snapshot)
            }

            PttAudioEvent.ArmingTimeout ->
                if (state == PttAudioState.ARMING) PttAudioTransition(snapshot.copy(state = PttAudioState.READY), listOf(ReleaseRoute)) else stay(snapshot)

            PttAudioEvent.RouteFailed, PttAudioEvent.FocusLost -> when {
                state == PttAudioState.ARMING -> PttAudioTransition(snapshot.copy(state = PttAudioState.READY), listOf(ReleaseRoute))
                state == PttAudioState.LIVE -> PttAudioTransition(snapshot.copy(state = PttAudioState.READY, transmitting = false),
                                                                  listOf(SetMicEnabled(false), ReleaseRoute))
                snapshot.lingering -> PttAudioTransition(snapshot.copy(lingering = false), listOf(CancelLinger, ReleaseRoute))
                else -> stay(snapshot)
            }

            PttAudioEvent.LingerExpired ->
                if (snapshot.lingering) PttAudioTransition(snapshot.copy(lingering = false), listOf(ReleaseRoute)) else stay(snapshot)
        }
    }

    private fun holdsRoute(snapshot: PttAudioSnapshot): Boolean =
        snapshot.state == PttAudioState.ARMING || snapshot.state == PttAudioState.LIVE || snapshot.lingering

    private fun stay(snapshot: PttAudioSnapshot) = PttAudioTransition(snapshot, emptyList())
}
