/*
 * Renders one call participant's tile. It shows the participant's video, or an avatar with the
 * name beside it when there is none, plus microphone state, a poor-connection icon and optional
 * track stats. Microphone state, connection quality and video publications are read from LiveKit
 * flows collected as Compose state, so the tile recomposes when any of them changes. hasVideo
 * picks one subscribed video publication and reports whether it is unmuted; that answer chooses
 * the layout and gates the audio wave and stats. Picture-in-picture mode hides most overlays, and
 * both it and the additional-user view shrink sizes.
 */
package org.prisanex.call.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import io.livekit.android.room.Room
import io.livekit.android.room.participant.ConnectionQuality
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.util.flow
import org.prisanex.call.CallParticipant
import org.prisanex.call.R
import org.prisanex.call.ui.NoVideoBackground
import org.prisanex.call.util.getAudioTrack
import org.prisanex.call.util.getVideoTrack
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

/**
 * The caller supplies isSpeaking, which drives both the coloured border and the wave animation.
 * For sizes, PiP is checked before isAdditionalUserView, so a PiP tile that is also an additional
 * view still gets the 24dp avatar and 14dp icon.
 */
@Composable
fun ParticipantItem(
    room: Room,
    callParticipant: CallParticipant,
    modifier: Modifier = Modifier,
    isSpeaking: Boolean,
    isInPipMode: Boolean,
    showStats: Boolean = false,
    isAdditionalUserView: Boolean = false,
) {
    val participant = callParticipant.participant

    // The local participant shows a localized label. A remote name may be null and is turned into
    // an empty string where the Text is built.
    val name = if (participant is LocalParticipant) {
        stringResource(R.string.participant_local)
    } else {
        participant.name
    }

    // hasVideo is itself composable and collects flows, so it must run during composition.
    val hasVideo = participant.hasVideo()
    val paddingDp = 8.dp
    val avatarSize = if (isInPipMode) {
        24.dp
    } else {
        if(isAdditionalUserView){
            36.dp
        } else {
            56.dp
        }
    }
    val iconSize = if (isInPipMode) {
        14.dp
    } else {
        if(isAdditionalUserView){
            16.dp
        } else {
            36.dp
        }
    }

    // Background is chained before the optional border, so the border is drawn over it. The border
    // uses the participant's colour and appears only while speaking.
    var currentModifier = modifier.background(NoVideoBackground)
    if (isSpeaking) {
        currentModifier = currentModifier.border(
            width = 3.dp,
            color = Color(callParticipant.participantColor)
        )
    }
    // In the no-video branch, the username is linked to start 8dp after the avatar. The other
    // constrainAs blocks add no constraints.
    ConstraintLayout(modifier = currentModifier) {
        // All six references are created on every composition, even when a branch leaves some of
        // them unused.
        val (video, username, qualityIndicator, avatarIcon, audioWave, audioStats) = createRefs()

        // The video selector is always composed first, so avatar, name and indicators emitted
        // later draw above it.
        VideoItemTrackSelector(
            room,
            participant,
            modifier = Modifier
                .constrainAs(video) {
                })

        if (!hasVideo) {
            Box(
                modifier = Modifier
                    .size(avatarSize)
                    .clip(CircleShape)
                    .background(Color(0x80000000))
                    .constrainAs(avatarIcon) {
                    },
                contentAlignment = Alignment.Center
            ) {
                // With no avatar bitmap, a white profile icon at iconSize sits inside the dark
                // circle. With a bitmap, the image fills the full avatar size.
                val avatarBitmap = callParticipant.participantAvatar
                if (avatarBitmap == null) {
                    Icon(
                        painter = painterResource(R.drawable.ic_profile_call),
                        contentDescription = "Profile Picture",
                        modifier = Modifier.size(iconSize),
                        tint = Color.White
                    )
                } else {
                    Image(
                        bitmap = avatarBitmap.asImageBitmap(),
                        contentDescription = "Profile Picture",
                        modifier = Modifier
                            .size(avatarSize)
                            .clip(CircleShape)
                            .background(Color(0x80000000))
                    )
                }
            }

            // In PiP only the avatar is shown, with no name.
            if (!isInPipMode) {
                Text(
                    modifier = Modifier.constrainAs(username) {
                        start.linkTo(avatarIcon.end, margin = paddingDp)
                    },
                    text = name ?: "",
                    color = Color(callParticipant.participantColor),
                    fontSize = if(isAdditionalUserView) { 12.sp} else {18.sp},
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
            }

        } else {
            // With video the name has no link to an avatar and is start-aligned rather than
            // centred.
            if (!isInPipMode) {
                Text(
                    modifier = Modifier.constrainAs(username) {
                    },
                    text = name ?: "",
                    color = Color(callParticipant.participantColor),
                    fontSize = if(isAdditionalUserView) { 12.sp} else {18.sp},
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 2
                )
            }
        }

        // The property reference's flow is collected so the mic indicator follows mute changes
        // live.
        val micEnabled by participant::isMicrophoneEnabled.flow.collectAsState()
        if (!isInPipMode) {
            Box(
                modifier = Modifier
                    .wrapContentSize()
                    .constrainAs(audioWave) {},
                contentAlignment = Alignment.Center
            ) {
                // The mic-off icon takes priority. The wave appears only when the mic is on and
                // there is no video, so with mic on and video this box stays empty.
                if (!micEnabled) {
                    Icon(
                        painter = painterResource(R.drawable.outline_mic_off_24),
                        contentDescription = "Microphone Off",
                        modifier = Modifier.size(if(isAdditionalUserView) {16.dp} else {36.dp}),
                        tint = Color.LightGray
                    )
                } else if (!hasVideo) {
                    ComposeAudioWave(isSpeaking = isSpeaking)
                }
            }
        }

        // The when below covers all five quality values and replaces the default drawable on every
        // composition.
        val connectionQuality by participant::connectionQuality.flow.collectAsState()
        var currentWifiStrengthRes = R.drawable.wifi_strength_4
        when (connectionQuality) {
            ConnectionQuality.EXCELLENT -> currentWifiStrengthRes = R.drawable.wifi_strength_4
            ConnectionQuality.GOOD -> currentWifiStrengthRes = R.drawable.wifi_strength_3
            ConnectionQuality.POOR -> currentWifiStrengthRes =
                R.drawable.wifi_strength_alert_outline

            ConnectionQuality.LOST -> currentWifiStrengthRes =
                R.drawable.wifi_strength_alert_outline

            ConnectionQuality.UNKNOWN -> currentWifiStrengthRes =
                R.drawable.wifi_strength_alert_outline
        }
        // Only POOR produces a visible icon, red at half alpha and not in PiP. LOST and UNKNOWN
        // pick a drawable that is never shown.
        if (connectionQuality == ConnectionQuality.POOR) {
            if (!isInPipMode) {
                Icon(
                    modifier = Modifier
                        .constrainAs(qualityIndicator) {
                        }
                        .alpha(0.5f),
                    painter = painterResource(currentWifiStrengthRes),
                    contentDescription = "",
                    tint = Color.Red
                )
            }
        }


        // Stats need all three conditions. Each StatsView is added only when its track lookup
        // returns non-null, so a participant with video but no audio shows one entry.
        if (showStats && hasVideo && !isInPipMode) {
            val videoTrack = getVideoTrack(participant)
            val audioTrack = getAudioTrack(participant)
            Box(
                modifier = Modifier
                    .padding(paddingDp)
                    .constrainAs(audioStats) {}, contentAlignment = Alignment.TopStart
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    modifier = Modifier,
                    horizontalAlignment = Alignment.Start
                ) {
                    videoTrack?.let {
                        StatsView(
                            track = it,
                            showLabel = false,
                            isLocal = participant is LocalParticipant
                        )
                    }
                    audioTrack?.let {
                        StatsView(
                            track = it,
                            showLabel = false,
                            isLocal = participant is LocalParticipant
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws nine thin bars whose heights follow a moving sine pattern while speaking, and flat grey
 * bars otherwise.
 */
@Composable
fun ComposeAudioWave(isSpeaking: Boolean) {
    // Both animated values share one infinite transition.
    val infiniteTransition = rememberInfiniteTransition(label = "audioWave")
    // The phase sweeps 0 to 2π in 1000ms and then jumps back, which makes the sine crest travel
    // across the bars.
    val wavePhase by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 2f * PI.toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Restart
        ), label = "wavePhase"
    )

    // While speaking this level swings between 0.3 and 1 every 300ms and back. While silent both
    // ends are 0.1, so the value stays constant.
    val audioLevel by infiniteTransition.animateFloat(
        initialValue = if (isSpeaking) 0.3f else 0.1f,
        targetValue = if (isSpeaking) 1f else 0.1f,
        animationSpec = infiniteRepeatable(
            animation = tween(300),
            repeatMode = RepeatMode.Reverse
        ), label = "audioLevel"
    )

    val barCount = 9
    val baseHeight = if (isSpeaking) 12f else 6f
    // While silent waveHeight is 0, so every bar is a flat 6 units tall whatever the phase or
    // level.
    val waveHeight = if (isSpeaking) 24f else 0f
    Row(
        modifier = Modifier.padding(4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 2dp spacer goes before every bar except the first, so nine bars take 9×4 + 8×2 = 52dp
        // plus padding.
        repeat(barCount) { index ->
            if (index > 0) {
                Spacer(Modifier.width(2.dp))
            }
            // Each bar is offset by π/4, so bar 8 sits 2π after bar 0 and the first and last bars
            // move in step.
            val phase = wavePhase + (index * 0.25f * PI.toFloat())
            // Worked example while speaking: a bar at phase π/2 with level 1 gets 12 + 1·24·1 =
            // 36, or two 18dp halves. Where the sine is 0 it drops to the 12 base.
            val height = baseHeight + abs(sin(phase)) * waveHeight * audioLevel
            // Each bar is drawn as two halves mirrored around the center line
            val innerHeight = (height / 2f).dp

            // Green marks speech and grey marks silence; the colour switches at once with
            // isSpeaking.
            val color = if (isSpeaking) Color.Green else Color.Gray

            // The top half has rounded top corners and the bottom half rounded bottom corners, so
            // together they form one 4dp bar rounded at both ends.
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .width(4.dp)
                        .height(innerHeight)
                        .background(
                            color = color,
                            shape = RoundedCornerShape(topStart = 2.dp, topEnd = 2.dp)
                        )
                )
                Box(
                    modifier = Modifier
                        .width(4.dp)
                        .height(innerHeight)
                        .background(
                            color = color,
                            shape = RoundedCornerShape(bottomStart = 2.dp, bottomEnd = 2.dp)
                        )
                )
            }
        }
    }
}

/**
 * Returns true only when a subscribed video publication was chosen and it is not muted. Before the
 * first flow emission the list is empty, so the answer starts as false.
 */
@Composable
fun Participant.hasVideo(): Boolean {
    val videoTracks by this::videoTrackPublications.flow.collectAsState(
        initial = listOf()
    )
    // Unsubscribed publications are dropped before choosing, so a published but unsubscribed
    // camera counts as no video.
    val subscribedVideos = videoTracks.filter { (pub, _) -> pub.subscribed }
        .map { (info, _) -> info }

    // Screen share is preferred over camera, and camera over any other subscribed source. Null
    // results only when nothing is subscribed.
    val trackInfo: TrackPublication? = subscribedVideos.find { it.source == Track.Source.SCREEN_SHARE }
        ?: subscribedVideos.find { it.source == Track.Source.CAMERA } ?: subscribedVideos.firstOrNull()

    // Mute state is collected from the chosen publication, starting from its current muted value.
    // With no publication the video counts as muted.
    val isVideoMuted = trackInfo?.let { pub ->
        pub::muted.flow.collectAsState(initial = pub.muted).value
    } ?: true

    return (trackInfo != null && !isVideoMuted)
}
