package org.prisanex.call

import io.livekit.android.audio.AudioSwitchHandler
import io.livekit.android.room.Room
import io.livekit.android.room.participant.ParticipantState
import io.livekit.android.util.flow
import java.util.Date
import kotlinx.coroutines.delay
import org.prisanex.call.ActiveCallRoom.currentRoom
import org.prisanex.call.ActiveCallRoom.updateGlobalCallState
import org.prisanex.call.recipient.RecipientProviderHolder

/**
 * The collectors listenRoomEvents starts on the current room; each keeps one part of the call
 * state up to date until the room's job is cancelled.
 */

/** Connection failures, data, subscriptions, reconnects and publish permissions. */
internal suspend fun collectRoomEvents() = RoomEventListener().listen()

/** The room's end. */
internal suspend fun collectDisconnects() = DisconnectListener().listen()

/** The other devices in the call, with the contact each belongs to. */
internal suspend fun collectRemoteParticipants() {
    val room = currentRoom ?: return
    room::remoteParticipants.flow.collect { remotes ->
        val participants = remotes.values.map { participant ->
            val parts = participant.identity?.value?.split(".")
            val recipient = RecipientProviderHolder.getProvider()?.getRecipient(room.context, parts?.get(0))
            CallParticipant(
                participant = participant,
                number = parts?.get(0) ?: "",
                name = recipient?.first ?: parts?.get(0) ?: "",
                participantAvatar = recipient?.second,
                participantColor = recipient?.third ?: -1,
                isSecondDevice = parts?.getOrNull(1) == "2"
            )
        }
        updateGlobalCallState { it.withParticipants(participants) }
    }
}

/** Who is speaking. */
internal suspend fun collectActiveSpeakers() {
    val room = currentRoom ?: return
    room::activeSpeakers.flow.collect { speakers -> updateGlobalCallState { it.withActiveSpeakers(speakers) } }
}

/**
 * The call state of everyone invited: the participant sheet, and for a call placed here whether
 * it is still calling, ringing on the other side or answered (the call starts).
 */
internal suspend fun collectParticipantStates() {
    val room = currentRoom ?: return
    room::participantStates.flow.collect { states ->
        val others = othersOf(room, states)
        updateGlobalCallState { it.withParticipantsList(ActiveCallRoom.groupParticipantsByNumber(others)) }
        val state = ActiveCallRoom.callState.value ?: return@collect
        if (state.direction != CallDirection.OUTGOING || state.startedAt != null) return@collect
        when {
            others.values.any { it == ParticipantState.ACTIVE } -> ActiveCallRoom.joinCallUpdateStateWithStarted()
            others.values.any { it == ParticipantState.RINGING } -> updateGlobalCallState { it.withState(CallState.REMOTE_RINGING) }
            state.state in listOf(CallState.IDLE, CallState.CONNECTING, CallState.CONNECTED) ->
                updateGlobalCallState { it.withState(CallState.CALLING) }
        }
    }
}

/** When the room connects. */
internal suspend fun collectRoomConnected() {
    val room = currentRoom ?: return
    room::state.flow.collect { roomState ->
        if (roomState != Room.State.CONNECTED) return@collect
        updateGlobalCallState { state ->
            val connected = if (state.connectedAt == null) state.withConnectedTime(Date()) else state
            if (connected.state == CallState.IDLE || connected.state == CallState.CONNECTING) connected.withState(CallState.CONNECTED) else connected
        }
    }
}

/** The call's running time, once a second after it started. */
internal suspend fun tickCallDuration() {
    while (true) {
        ActiveCallRoom.callState.value?.startedAt?.let { startedAt ->
            updateGlobalCallState { it.withDuration(CallScreenState.formatDuration(startedAt)) }
        }
        delay(1000L)
    }
}

/** The audio device the call plays through. */
internal suspend fun followAudioDevice() {
    val handler = currentRoom?.audioHandler as? AudioSwitchHandler ?: return
    updateGlobalCallState { it.withAudioDevice(handler.selectedAudioDevice) }
    handler.audioDeviceChangeListener = { _, selected -> updateGlobalCallState { it.withAudioDevice(selected) } }
}

/** A call received here rings once this device is in its room. */
internal suspend fun ringWhenIncomingCallJoins() {
    val room = currentRoom ?: return
    room::state.flow.collect { roomState ->
        val state = ActiveCallRoom.callState.value ?: return@collect
        if (roomState == Room.State.CONNECTED && state.direction == CallDirection.INCOMING && state.startedAt == null &&
            state.state != CallState.LOCAL_RINGING && state.state != CallState.ANSWERING
        ) {
            ActiveCallRoom.updateStateWithLocalRinging()
        }
    }
}

/** A call with more than one other party becomes a conference. */
internal suspend fun markConference() {
    val room = currentRoom ?: return
    room::participantStates.flow.collect { states ->
        val numbers = othersOf(room, states).keys.map { it.substringBefore(".") }.distinct()
        if (numbers.size > 1) updateGlobalCallState { it.withConference(true) }
    }
}

private fun othersOf(room: Room, states: Map<String, ParticipantState>): Map<String, ParticipantState> {
    val self = room.localParticipant.identity?.value?.substringBefore(".")
    return states.filterKeys { it.substringBefore(".") != self }
}

/** The state after the room failed to connect. */
internal object FailedToConnectUpdate : (CallScreenState) -> CallScreenState {
    override fun invoke(state: CallScreenState): CallScreenState =
        state.withEndReason(CallEndOrFailReason.NETWORK_ERROR, Date(), CallState.FAILED)
}

/** The state while the room reconnects. */
internal object ReconnectingUpdate : (CallScreenState) -> CallScreenState {
    override fun invoke(state: CallScreenState): CallScreenState = state.withState(CallState.RECONNECTING)
}
