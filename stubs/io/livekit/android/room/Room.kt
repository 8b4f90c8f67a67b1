// Stand-in for the LiveKit SDK's Room. WebRTC cannot run on the JVM and no LiveKit server can be
// had, so a room connects to the in-memory media server (io.livekit.server.MediaServer): it keeps
// the participants who joined the same room and their published tracks, emits the room events
// the app collects, and ends with a DisconnectReason (this fork's call reasons included).
package io.livekit.android.room

import android.content.Context
import io.livekit.android.ConnectOptions
import io.livekit.android.LiveKitOverrides
import io.livekit.android.RoomOptions
import io.livekit.android.audio.AudioHandler
import io.livekit.android.audio.AudioProcessorOptions
import io.livekit.android.audio.AudioSwitchHandler
import io.livekit.android.e2ee.E2EEOptions
import io.livekit.android.events.DisconnectReason
import io.livekit.android.events.EventListenable
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.participant.ConnectionQuality
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.ParticipantPermission
import io.livekit.android.room.participant.ParticipantState
import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.RemoteAudioTrack
import io.livekit.android.room.track.RemoteVideoTrack
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.util.FlowObservable
import io.livekit.server.MediaServer
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import livekit.org.webrtc.audio.JavaAudioDeviceModule

class Room internal constructor(
    val context: Context,
    val options: RoomOptions,
    overrides: LiveKitOverrides,
) : FlowObservable() {

    enum class State { CONNECTING, CONNECTED, DISCONNECTED, RECONNECTING }

    private val eventFlow = MutableSharedFlow<RoomEvent>(extraBufferCapacity = 256)
    val events: EventListenable<RoomEvent> = object : EventListenable<RoomEvent> {
        override val events: SharedFlow<RoomEvent> = eventFlow.asSharedFlow()
    }

    private val disconnected = MutableStateFlow<RoomEvent.Disconnected?>(null)
    /** This fork: the room's end, once; null until then. */
    val disconnectEvents: StateFlow<RoomEvent.Disconnected?> = disconnected

    var state: State by flowDelegate(State.DISCONNECTED)
        private set
    var name: String? = null
        private set
    val localParticipant = LocalParticipant(this)
    var remoteParticipants: Map<Participant.Identity, RemoteParticipant> by flowDelegate(emptyMap())
        private set
    /**
     * Nothing in this stub ever sets this list, so it stays empty, while the SDK fills it from the
     * server's speaker updates.
     */
    var activeSpeakers: List<Participant> by flowDelegate(emptyList())
        private set
    /** This fork: the call state of every device in the room and of every number invited to it. */
    var participantStates: Map<String, ParticipantState> by flowDelegate(emptyMap())
        private set

    val audioHandler: AudioHandler = AudioSwitchHandler(context)
    val audioDeviceModule: JavaAudioDeviceModule = JavaAudioDeviceModule.builder(context)
        .also { overrides.audioOptions?.javaAudioDeviceModuleCustomizer?.invoke(it) }
        .createAudioDeviceModule()
    val audioProcessorOptions: AudioProcessorOptions? = overrides.audioOptions?.audioProcessorOptions

    @set:JvmName("assignE2eeOptions")
    var e2eeOptions: E2EEOptions? = options.e2eeOptions

    fun setE2eeOptions(e2eeOptions: E2EEOptions?) {
        this.e2eeOptions = e2eeOptions
    }

    suspend fun connect(url: String, token: String, options: ConnectOptions = ConnectOptions()) {
        state = State.CONNECTING
        try {
            MediaServer.join(this, url, token, options.connectOnly)
        } catch (e: Exception) {
            state = State.DISCONNECTED
            eventFlow.tryEmit(RoomEvent.FailedToConnect(this, e))
            throw e
        }
    }

    fun disconnect() {
        if (state == State.DISCONNECTED) return
        MediaServer.leave(this)
        onDisconnected(DisconnectReason.CLIENT_INITIATED)
    }

    /**
     * This stub only stops the audio handler and does not disconnect. The SDK's release also frees
     * the room's other resources.
     */
    fun release() {
        audioHandler.stop()
    }

    /** This fork: tells the server that this device takes the call it was ringing for. */
    fun sendSetActiveRoom() {
        MediaServer.setActive(this)
    }

    /** This fork: declines the call of [roomId] for this device, through the call server's HTTP API. */
    fun sendDenyInfo(urlWithHttp: String, token: String, roomId: String, participantIdentity: Participant.Identity) {
        MediaServer.deny(urlWithHttp, token, roomId, participantIdentity.value)
    }

    // ---------------------------------------------------------------- from the media server

    internal fun publishLocalTracks(tracks: List<Pair<Track.Source, Boolean>>) {
        if (state == State.CONNECTED) MediaServer.publish(this, tracks)
    }

    internal fun onJoined(roomName: String, identity: String) {
        name = roomName
        localParticipant.identity = Participant.Identity(identity)
        // The local participant's quality is fixed at EXCELLENT here, and so is that of each
        // remote participant, and it never changes afterwards. The SDK updates it from the
        // server's quality reports.
        localParticipant.connectionQuality = ConnectionQuality.EXCELLENT
        state = State.CONNECTED
        audioHandler.start()
        eventFlow.tryEmit(RoomEvent.Connected(this))
    }

    internal fun onPermissions(permission: ParticipantPermission) {
        val old = localParticipant.permissions
        if (old == permission) return
        localParticipant.permissions = permission
        eventFlow.tryEmit(RoomEvent.ParticipantPermissionsChanged(this, localParticipant, permission, old))
    }

    /** The other devices that joined, with their tracks (source, muted), and every call state. */
    internal fun onServerUpdate(remotes: Map<String, List<Pair<Track.Source, Boolean>>>, states: Map<String, ParticipantState>,
                                names: Map<String, String?> = emptyMap()) {
        val current = remoteParticipants
        val updated = LinkedHashMap<Participant.Identity, RemoteParticipant>()
        val subscribed = ArrayList<Pair<RemoteParticipant, TrackPublication>>()
        // Emitted once the participants are updated, so a listener on another thread sees the change.
        val events = ArrayList<RoomEvent>()
        for ((identity, tracks) in remotes) {
            val key = Participant.Identity(identity)
            val participant = current[key] ?: RemoteParticipant(key, names[identity]).also {
                it.connectionQuality = ConnectionQuality.EXCELLENT
                events += RoomEvent.ParticipantConnected(this, it)
            }
            val publications = tracks.map { (source, muted) ->
                val publication = participant.getTrackPublication(source) ?: TrackPublication(
                    if (source == Track.Source.MICROPHONE) RemoteAudioTrack(source.name) else RemoteVideoTrack(source.name), source, subscribed = true
                ).also { subscribed += participant to it }
                if (publication.muted != muted && publication !in subscribed.map { it.second }) {
                    publication.muted = muted
                    events += if (muted) RoomEvent.TrackMuted(this, participant, publication) else RoomEvent.TrackUnmuted(this, participant, publication)
                }
                publication.muted = muted
                publication
            }
            participant.setPublications(publications)
            updated[key] = participant
        }
        current.filterKeys { it !in updated }.values.forEach { events += RoomEvent.ParticipantDisconnected(this, it) }
        remoteParticipants = updated
        participantStates = states
        events.forEach { eventFlow.tryEmit(it) }
        subscribed.forEach { (participant, publication) ->
            eventFlow.tryEmit(RoomEvent.TrackSubscribed(this, publication.track!!, publication, participant))
        }
    }

    internal fun onDisconnected(reason: DisconnectReason) {
        if (state == State.DISCONNECTED && disconnected.value != null) return
        state = State.DISCONNECTED
        remoteParticipants = emptyMap()
        audioHandler.stop()
        val event = RoomEvent.Disconnected(this, null, reason)
        disconnected.value = event
        eventFlow.tryEmit(event)
    }
}
