package org.prisanex.call.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.VideoTrack
import org.prisanex.call.util.getVideoTrack

/**
 * The surface of a participant's video: their screen share, else their camera. WebRTC frames do
 * not reach this build's renderer, so the surface stays empty over the tile's background.
 */
@Composable
fun VideoItemTrackSelector(room: Room, participant: Participant, modifier: Modifier = Modifier) {
    val track = getVideoTrack(participant) as? VideoTrack
    Box(modifier = if (track != null) modifier.fillMaxSize() else modifier)
}
