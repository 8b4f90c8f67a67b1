package org.prisanex.call.util

import androidx.compose.runtime.Composable
import io.livekit.android.room.participant.Participant
import org.prisanex.call.ui.components.hasVideo

/** Whether [participant] shows video now: a subscribed camera or screen share that is not muted. */
@Composable
fun hasActiveVideoByParticipant(participant: Participant): Boolean = participant.hasVideo()
