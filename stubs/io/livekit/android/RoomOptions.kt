// Stand-in for the LiveKit SDK's room, connect and override options.
package io.livekit.android

import io.livekit.android.audio.AudioProcessorOptions
import io.livekit.android.e2ee.E2EEOptions
import io.livekit.android.room.track.LocalAudioTrackOptions
import livekit.org.webrtc.PeerConnection
import livekit.org.webrtc.audio.JavaAudioDeviceModule

data class RoomOptions(
    val adaptiveStream: Boolean = false,
    val dynacast: Boolean = false,
    val e2eeOptions: E2EEOptions? = null,
    val audioTrackCaptureDefaults: LocalAudioTrackOptions? = null,
)

data class ConnectOptions(
    val autoSubscribe: Boolean = true,
    val rtcConfig: PeerConnection.RTCConfiguration? = null,
    /** This fork: join the room at once (an answered call); otherwise the device only rings in it. */
    val connectOnly: Boolean = false,
)

data class LiveKitOverrides(
    val audioOptions: AudioOptions? = null,
)

data class AudioOptions(
    val javaAudioDeviceModuleCustomizer: ((builder: JavaAudioDeviceModule.Builder) -> Unit)? = null,
    val audioProcessorOptions: AudioProcessorOptions? = null,
)
