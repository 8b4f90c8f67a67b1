/*
 * Renders a one-to-one call as two video tiles, remote and local, or as either one alone filling
 * the screen. A remembered display mode picks the layout. Double-tapping a tile writes a new mode
 * into that state, which recomposes the function into another branch, and a double tap on a
 * fullscreen tile returns to the split. Single taps are only forwarded to the caller through
 * onShowControls. Each tile hands ParticipantItem the room, its participant, whether that entry's
 * underlying participant is in joinedParticipants, and the shared video and audio flags.
 */
package org.prisanex.call.ui.components

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant

import org.prisanex.call.CallParticipant
import org.prisanex.call.util.VideoDisplayMode

/**
 * Starts in SPLIT_SCREEN on first composition, and the mode lives only in this function's
 * remembered state, so the caller can neither set nor read it. The caller's isVideoEnabled and
 * isAudioEnabled go unchanged to every tile, remote and local alike, so both tiles receive the
 * same pair of flags.
 */
@Composable
 fun OneToOneVideo(
    room: Room,

    remoteParticipants: CallParticipant?,
    localParticipant: CallParticipant?,
    joinedParticipants: List<Participant> = emptyList(),
    onShowControls:()-> Unit={},
    isVideoEnabled: Boolean,
    isAudioEnabled: Boolean
) {
    //this variable will define the display mode ,, video of remote or local or even both split screen
    val videoDisplayMode = remember { mutableStateOf(
        VideoDisplayMode.SPLIT_SCREEN
    ) }

    //here determines the orientation and return true if it is vertical and false in landscape mode
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT

    // Only the branch for the current mode is composed, so a mode change removes the old tiles and
    // their gesture handlers and builds new ones. The orientation check above is read only by the
    // split branch.
    when(videoDisplayMode.value) {
        // Split mode stacks the tiles in portrait and places them side by side in landscape.
        // Remote comes first in both, so it sits on top or on the left.
        VideoDisplayMode.SPLIT_SCREEN -> {
            // Remote video participant
            if (isPortrait) {
                // Column layout (Vertical) for portrait mode
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Both boxes take weight 1f, so the column's height is shared evenly. On a
                    // column 800dp tall each tile gets 400dp, and the 3dp padding on every side
                    // leaves 394dp for its content.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .background(Color.Black)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(3.dp)
                            .pointerInput(Unit) {
                                // Because onDoubleTap is set, a single tap is reported only after
                                // the double-tap timeout passes without a second tap, so showing
                                // controls lags slightly behind the touch. The pointerInput key is
                                // Unit, so the handler is not restarted on recomposition and keeps
                                // the onShowControls lambda from its first run.
                                detectTapGestures(
                                    onDoubleTap = {
                                        videoDisplayMode.value = VideoDisplayMode.REMOTE_FULLSCREEN
                                    },
                                    onTap = {
                                        onShowControls.invoke()

                                    }
                                )
                            },
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The fourth argument is true only when the remote entry's participant
                        // object is found in joinedParticipants by equals. With the default empty
                        // list it is always false.
                        ParticipantItem(
                            room,
                            remoteParticipants!!,
                            modifier = Modifier.fillMaxSize(),
                            joinedParticipants.contains(remoteParticipants.participant),
                            isVideoEnabled,
                            isAudioEnabled

                        )
                    }
                    // Local video participant
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .background(Color.Black)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(3.dp).pointerInput(Unit) {
                                // A double tap here opens the local tile fullscreen, while the
                                // tile above opens the remote one. A single tap behaves the same
                                // on both.
                                detectTapGestures(
                                    onDoubleTap = {
                                        videoDisplayMode.value = VideoDisplayMode.LOCAL_FULLSCREEN
                                    },
                                    onTap = { onShowControls.invoke() }
                                )
                            },
                        contentAlignment = Alignment.TopStart
                    ) {
                        // This is the same call as for the remote tile but with the local entry,
                        // so the joined flag is checked for the local participant.
                        ParticipantItem(
                            room,
                            localParticipant!!,
                            modifier = Modifier.fillMaxSize(),
                            joinedParticipants.contains(localParticipant.participant),
                            isVideoEnabled,
                            isAudioEnabled
                        )
                    }
                }
            } else {
                // Row layout (Horizontal) for landscape mode
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Remote video participant
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .background(Color.Black)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(3.dp).pointerInput(Unit) {
                                // Landscape repeats the portrait handlers. In a Row the weight
                                // splits width instead, so on a screen 1000dp wide each tile is
                                // 500dp wide.
                                detectTapGestures(
                                    onDoubleTap = {
                                        videoDisplayMode.value = VideoDisplayMode.REMOTE_FULLSCREEN
                                    },
                                    onTap = {
                                        onShowControls.invoke()

                                    }
                                )
                            },
                        contentAlignment = Alignment.TopStart
                    ) {
                        ParticipantItem(
                            room,
                            remoteParticipants!!,
                            modifier = Modifier.fillMaxSize(),
                            joinedParticipants.contains(remoteParticipants.participant),
                            isVideoEnabled,
                            isAudioEnabled

                        )
                    }

                    // Local video participant
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .background(Color.Black)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(3.dp).pointerInput(Unit) {
                                // A double tap moves to LOCAL_FULLSCREEN, matching the local tile
                                // in portrait.
                                detectTapGestures(
                                    onDoubleTap = {
                                        videoDisplayMode.value = VideoDisplayMode.LOCAL_FULLSCREEN
                                    },
                                    onTap = { onShowControls.invoke() }
                                )
                            },
                        contentAlignment = Alignment.TopStart
                    ) {
                        ParticipantItem(
                            room,
                            localParticipant!!,
                            modifier = Modifier.fillMaxSize(),
                            joinedParticipants.contains(localParticipant.participant
                                ),
                            isVideoEnabled,
                            isAudioEnabled
                        )
                    }
                }
            }
        }

        // Fullscreen modes draw one box filling the whole screen with no orientation branching.
        // The other participant is not composed at all while this mode is active.
        VideoDisplayMode.REMOTE_FULLSCREEN -> {
            // Full screen remote video
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .clip(RoundedCornerShape(16.dp))
                    .padding(3.dp)
                    .pointerInput(Unit) {
                        // A double tap is the only way back to SPLIT_SCREEN, and the two
                        // fullscreen modes never switch directly into each other.
                        detectTapGestures(
                            onDoubleTap = {
                                videoDisplayMode.value = VideoDisplayMode.SPLIT_SCREEN
                            },
                            onTap = { onShowControls.invoke() }
                        )
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // The arguments match those of the remote tile in split mode, so only the size of
                // the tile changes.
                ParticipantItem(
                    room,
                    remoteParticipants!!,
                    modifier = Modifier.fillMaxSize(),
                    joinedParticipants.contains(remoteParticipants.participant
                        ),
                    isVideoEnabled,
                    isAudioEnabled
                )
            }
        }

        // This mirrors the remote fullscreen case for the local entry, including the double tap
        // back to the split layout.
        VideoDisplayMode.LOCAL_FULLSCREEN -> {
            // Full screen local video
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .clip(RoundedCornerShape(16.dp))
                    .padding(3.dp)
                    .pointerInput(Unit) {
                        detectTapGestures(
                            onDoubleTap = {
                                videoDisplayMode.value = VideoDisplayMode.SPLIT_SCREEN
                            },
                            onTap = { onShowControls.invoke() }
                        )
                    },
                contentAlignment = Alignment.TopStart
            ) {
                ParticipantItem(
                    room,
                    localParticipant!!,
                    modifier = Modifier.fillMaxSize(),
                    joinedParticipants.contains(localParticipant.participant
                        ),
                    isVideoEnabled,
                    isAudioEnabled
                )
            }
        }

        VideoDisplayMode.GRID_VIEW -> TODO()
        VideoDisplayMode.PARTICIPANT_FULLSCREEN -> TODO()
    }
}
