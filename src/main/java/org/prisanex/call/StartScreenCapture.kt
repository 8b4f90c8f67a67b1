package org.prisanex.call

import android.content.Intent
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.track.LocalScreencastVideoTrack
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.screencapture.ScreenCaptureParams
import org.prisanex.call.ActiveCallRoom.TAG
import org.prisanex.call.ActiveCallRoom.localScreencastTrack
import org.prisanex.call.logging.Log

suspend fun startScreenCapture(localParticipant: LocalParticipant?, mediaProjectionPermissionResultData: Intent) {
    // A null participant skips this, and the track below becomes null.
    localParticipant?.setScreenShareEnabled(true, ScreenCaptureParams(mediaProjectionPermissionResultData))

    // Null if the publication is missing or its track is not a `LocalScreencastVideoTrack`,
    // replacing any earlier value.
    localScreencastTrack =
        localParticipant?.getTrackPublication(Track.Source.SCREEN_SHARE)?.track as? LocalScreencastVideoTrack

    // Logged even when no capture started.
    Log.i(TAG, "[CALL] Call screen share started.")

}
