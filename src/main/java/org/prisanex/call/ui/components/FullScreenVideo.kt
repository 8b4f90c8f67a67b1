/*
 * Fills the given modifier's area with one participant's tile by handing it to ParticipantItem.
 */
package org.prisanex.call.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import org.prisanex.call.CallParticipant

/**
 * One participant's video over the whole call area.
 */
@Composable
fun FullScreenVideo(
    modifier: Modifier,
    room: Room,
    participant: CallParticipant,
    activeSpeakers: List<Participant>,
    inPIPMode: Boolean,
    showStats: Boolean
) {
    // The speaking outline follows whether the wrapped LiveKit participant is in activeSpeakers.
    ParticipantItem(
        room = room,
        callParticipant = participant,
        modifier = modifier,
        isSpeaking = activeSpeakers.contains(participant.participant),
        isInPipMode = inPIPMode,
        showStats = showStats
    )
}
