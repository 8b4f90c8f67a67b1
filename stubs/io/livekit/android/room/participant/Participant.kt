// Stand-in for the LiveKit SDK's participants: identity, name, the published audio and video
// tracks (observable), connection quality and permissions. The local participant publishes its
// microphone, camera and screen share to the in-memory media server (io.livekit.server.MediaServer),
// which hands them on to the other participants of the room.
package io.livekit.android.room.participant

import io.livekit.android.room.Room
import io.livekit.android.room.track.CameraPosition
import io.livekit.android.room.track.LocalAudioTrack
import io.livekit.android.room.track.LocalAudioTrackOptions
import io.livekit.android.room.track.LocalScreencastVideoTrack
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.LocalVideoTrackOptions
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.room.track.screencapture.ScreenCaptureParams
import io.livekit.android.util.FlowObservable

enum class ConnectionQuality { EXCELLENT, GOOD, POOR, LOST, UNKNOWN }

/** This fork's call state of one invitee or device in a call room. */
enum class ParticipantState { INVITED, RINGING, ACTIVE, BUSY, DENIED, LEFT, NOT_REACHABLE, NO_ANSWER }

data class ParticipantPermission(
    val canPublish: Boolean,
    val canSubscribe: Boolean,
    val canPublishData: Boolean,
)

open class Participant(identity: Identity?, name: String?) : FlowObservable() {

    @JvmInline
    value class Identity(val value: String)

    var identity: Identity? = identity
        internal set
    var name: String? = name
        internal set

    var isMicrophoneEnabled: Boolean by flowDelegate(false)
        internal set
    var isCameraEnabled: Boolean by flowDelegate(false)
        internal set
    var isScreenShareEnabled: Boolean by flowDelegate(false)
        internal set
    var audioTrackPublications: List<Pair<TrackPublication, Track?>> by flowDelegate(emptyList())
        internal set
    var videoTrackPublications: List<Pair<TrackPublication, Track?>> by flowDelegate(emptyList())
        internal set
    var connectionQuality: ConnectionQuality by flowDelegate(ConnectionQuality.UNKNOWN)
        internal set
    var permissions: ParticipantPermission? = null
        internal set

    /** When this participant last spoke; null if never. */
    var lastSpokeAt: Long? = null
        internal set

    val trackPublications: List<TrackPublication>
        get() = (audioTrackPublications + videoTrackPublications).map { it.first }

    fun getTrackPublication(source: Track.Source): TrackPublication? = trackPublications.firstOrNull { it.source == source }

    internal fun setPublications(publications: List<TrackPublication>) {
        audioTrackPublications = publications.filter { it.kind == Track.Kind.AUDIO }.map { it to it.track }
        videoTrackPublications = publications.filter { it.kind == Track.Kind.VIDEO }.map { it to it.track }
        isMicrophoneEnabled = publications.any { it.source == Track.Source.MICROPHONE && !it.muted }
        isCameraEnabled = publications.any { it.source == Track.Source.CAMERA && !it.muted }
        isScreenShareEnabled = publications.any { it.source == Track.Source.SCREEN_SHARE && !it.muted }
    }
}

class RemoteParticipant(identity: Identity, name: String?) : Participant(identity, name)

class LocalParticipant internal constructor(private val room: Room) : Participant(null, null) {

    private var audioCaptureDefaults = LocalAudioTrackOptions()

    fun setAudioTrackCaptureDefaults(options: LocalAudioTrackOptions) {
        audioCaptureDefaults = options
    }

    suspend fun setMicrophoneEnabled(enabled: Boolean): Boolean =
        setSourceEnabled(Track.Source.MICROPHONE, enabled) { LocalAudioTrack("microphone", audioCaptureDefaults) }

    suspend fun setCameraEnabled(enabled: Boolean): Boolean =
        setSourceEnabled(Track.Source.CAMERA, enabled) { LocalVideoTrack("camera", LocalVideoTrackOptions(position = CameraPosition.FRONT)) }

    suspend fun setScreenShareEnabled(enabled: Boolean, screenCaptureParams: ScreenCaptureParams? = null): Boolean =
        setSourceEnabled(Track.Source.SCREEN_SHARE, enabled) {
            LocalScreencastVideoTrack("screen", screenCaptureParams ?: throw IllegalArgumentException("Screen capture needs the media projection data"))
        }

    @Synchronized
    fun unpublishTrack(track: Track, stopOnUnpublish: Boolean = true) {
        val remaining = trackPublications.filter { it.track !== track }
        if (stopOnUnpublish) track.stop()
        publish(remaining)
    }

    /**
     * Publishing needs the room connected and the server's permission to publish. The microphone,
     * once published, is muted and unmuted in place, as the SDK does. One change at a time, so two
     * callers turning a source on publish it once.
     */
    @Synchronized
    private fun setSourceEnabled(source: Track.Source, enabled: Boolean, create: () -> Track): Boolean {
        val current = getTrackPublication(source)
        if (source == Track.Source.MICROPHONE && current != null) {
            current.muted = !enabled
            publish(trackPublications)
            return true
        }
        if (!enabled) {
            current?.track?.stop()
            publish(trackPublications.filter { it.source != source })
            return true
        }
        if (current != null) return true
        check(room.state == Room.State.CONNECTED) { "Room is not connected" }
        check(permissions?.canPublish == true) { "Not allowed to publish" }
        val track = create()
        publish(trackPublications + TrackPublication(track, source, subscribed = true))
        return true
    }

    private fun publish(publications: List<TrackPublication>) {
        setPublications(publications)
        room.publishLocalTracks(publications.map { it.source to it.muted })
    }
}
