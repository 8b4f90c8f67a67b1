// Stand-in for the LiveKit SDK's tracks and publications. No media flows on the JVM: a track is
// its name, kind and source; video tracks hand frames to no renderer; stats reports carry no
// entries.
package io.livekit.android.room.track

import io.livekit.android.room.track.screencapture.ScreenCaptureParams
import io.livekit.android.util.FlowObservable
import livekit.org.webrtc.RTCStatsReport

abstract class Track(val name: String, val kind: Kind) {

    enum class Kind { AUDIO, VIDEO }

    enum class Source { CAMERA, MICROPHONE, SCREEN_SHARE, UNKNOWN }

    var isStopped = false
        private set

    open fun stop() {
        isStopped = true
    }

    /** The WebRTC stats of this track; no media flows here, so the report has no entries. */
    suspend fun getRTCStats(): RTCStatsReport? = RTCStatsReport(System.currentTimeMillis() * 1000.0, emptyMap())
}

abstract class AudioTrack(name: String) : Track(name, Kind.AUDIO)

abstract class VideoTrack(name: String) : Track(name, Kind.VIDEO)

class LocalAudioTrack(name: String, val options: LocalAudioTrackOptions) : AudioTrack(name)

class RemoteAudioTrack(name: String) : AudioTrack(name) {
    /** The playback volume, 0.0 (silent) to 1.0; no audio plays on the JVM. */
    var volume: Double = 1.0
        private set

    fun setVolume(volume: Double) {
        this.volume = volume
    }
}

class RemoteVideoTrack(name: String) : VideoTrack(name)

enum class CameraPosition { FRONT, BACK }

data class LocalAudioTrackOptions(
    val noiseSuppression: Boolean = true,
    val echoCancellation: Boolean = true,
    val autoGainControl: Boolean = true,
    val highPassFilter: Boolean = true,
    val typingNoiseDetection: Boolean = true,
)

data class LocalVideoTrackOptions(
    val isScreencast: Boolean = false,
    val deviceId: String? = null,
    val position: CameraPosition? = CameraPosition.FRONT,
)

open class LocalVideoTrack(name: String, options: LocalVideoTrackOptions) : VideoTrack(name) {
    var options: LocalVideoTrackOptions = options
        private set

    fun switchCamera(deviceId: String? = null, position: CameraPosition? = null) {
        options = options.copy(deviceId = deviceId ?: options.deviceId, position = position ?: options.position)
    }
}

class LocalScreencastVideoTrack(name: String, val screenCaptureParams: ScreenCaptureParams) :
    LocalVideoTrack(name, LocalVideoTrackOptions(isScreencast = true, position = null))

/** One published track of a participant; remote ones are subscribed as soon as they appear. */
class TrackPublication(track: Track?, val source: Track.Source, val subscribed: Boolean) : FlowObservable() {
    var track: Track? = track
        internal set
    val kind: Track.Kind = track?.kind ?: if (source == Track.Source.MICROPHONE) Track.Kind.AUDIO else Track.Kind.VIDEO
    val sid: String = "TR_" + java.util.UUID.randomUUID().toString().replace("-", "").take(12)

    var muted: Boolean by flowDelegate(false)
        internal set
}
