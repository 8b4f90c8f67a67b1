/*
 * Picks the track a participant's video or audio should be shown from, reading publications and
 * mute flags through collected flows so a composable calling these recomposes when either changes.
 * Only subscribed publications count, and a muted pick yields null.
 */
package org.prisanex.call.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.Track
import io.livekit.android.util.flow

@Composable
fun getVideoTrack(participant: Participant): Track? {
    // Starts as an empty list, so the first composition returns null until the flow's value is
    // collected.
    val videoTrackPublications by participant::videoTrackPublications.flow.collectAsState(emptyList())
    val supportedVideoPublications = videoTrackPublications
        .filter { it.first.subscribed }
        .map { it.first }

    // Prefer a screen share, then the camera, then whatever is subscribed
    val videoPublication = supportedVideoPublications
        .firstOrNull { it.source == Track.Source.SCREEN_SHARE }
        ?: supportedVideoPublications.firstOrNull { it.source == Track.Source.CAMERA }
        ?: supportedVideoPublications.firstOrNull()

    // Seeded with the current mute flag; null only when no publication was picked.
    val muted = videoPublication?.let { it::muted.flow.collectAsState(it.muted).value }
    return videoPublication?.takeIf { muted != true }?.track
}

@Composable
fun getAudioTrack(participant: Participant): Track? {
    val audioTrackPublications by participant::audioTrackPublications.flow.collectAsState(emptyList())
    val supportedAudioPublications = audioTrackPublications
        .filter { it.first.subscribed }
        .map { it.first }

    // Takes the first subscribed audio publication, with no preference by source.
    val audioPublication = supportedAudioPublications.firstOrNull()
    val muted = audioPublication?.let { it::muted.flow.collectAsState(it.muted).value }

    return audioPublication?.takeIf { muted != true }?.track
}
