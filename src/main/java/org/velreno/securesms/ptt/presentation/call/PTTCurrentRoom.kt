/*
 * Keeps one push-to-talk channel connection for the whole process. Connecting reads the channel's
 * key from the PTT channel table, joins an end-to-end encrypted LiveKit room and then collects the
 * room's events on an IO coroutine. Each event republishes participants, current speaker and local
 * connection quality through LiveData. Each track or participant change recomputes who is talking,
 * makes the local user yield to a talking remote with a lower identity, and plays a radio cue
 * unless silenced. endCurrentRoom tears all of this down, and a phone call can detach the channel
 * and later rejoin it through the hook registered in init.
 */
package org.velreno.securesms.ptt.presentation.call

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.twilio.audioswitch.AudioDevice
import io.livekit.android.LiveKit
import io.livekit.android.audio.AudioSwitchHandler
import io.livekit.android.e2ee.E2EEOptions
import io.livekit.android.events.RoomEvent
import io.livekit.android.events.collect
import io.livekit.android.room.Room
import io.livekit.android.room.participant.ConnectionQuality
import io.livekit.android.room.participant.LocalParticipant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.msb.vatan.R
import org.prisanex.call.ActiveCallRoom
import org.prisanex.call.PttRejoinAction
import org.velreno.securesms.conferencecall.model.RoomInfo
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.service.NotificationController
import org.velreno.securesms.util.SingleLiveEvent

object PTTCurrentRoom {

    /**
     * Runs on first access to the object, so the rejoin hook exists only once something has
     * touched PTTCurrentRoom.
     */
    init {
        // A call that detached this channel rejoins it when the call ends.
        ActiveCallRoom.pttRejoinAction = PttRejoinAction { channelId -> rejoinAfterCall(channelId) }
    }

    /**
     * Its roomId marks the joined channel for isThisChannelConnected and detachForCall; url is
     * always posted empty.
     */
    val roomInfo: MutableLiveData<RoomInfo> = MutableLiveData()

    /**
     * Written from IO coroutines and from the main thread, hence volatile; only setRoom and
     * endCurrentRoom change it.
     */
    @Volatile
    var currentRoom: Room? = null
        private set

    @Volatile
    private var allParticipants: List<String> = emptyList()
    /**
     * Identities with the local participant first, then every remote one; entries are null where
     * an identity is missing.
     */
    val activeParticipants: MutableLiveData<List<String?>> = MutableLiveData()

    @Volatile
    private var currentRoomEventJob: Job? = null

    /**
     * Holds the last connect failure; a later successful connect does not clear it.
     */
    private val mutableError: MutableStateFlow<Throwable?> = MutableStateFlow(null)
    private val error: StateFlow<Throwable?> = mutableError

    /**
     * Must be set before connectToRoom, which otherwise connects to an empty URL; endCurrentRoom
     * clears it.
     */
    @Volatile
    var callServerUrl: String? = null

    val connectionQualityLiveData: MutableLiveData<ConnectionQuality> = MutableLiveData()
    val activeSpeakerName: MutableLiveData<String> = MutableLiveData()
    /**
     * Fires true on the main thread when the local microphone was switched off to yield the floor.
     */
    val floorYieldEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()

    /**
     * The plain flag is read on IO threads; isSilenced mirrors it for the UI.
     */
    @Volatile private var silenced = false
    val isSilenced: MutableLiveData<Boolean> = MutableLiveData(false)

    @Volatile var notification: NotificationController? = null

    /**
     * Music volume from before the first pending cue, kept while cues overlap so the original
     * level is what gets restored.
     */
    @Volatile private var savedMusicVolume: Int? = null

    fun toggleSilenced() {
        val newState = !silenced
        Log.w("PTTCurrentRoom", "Silence butonuna tıklandı: silence ${if (newState) "aktif oldu" else "deaktif oldu"}")
        setSilenced(newState)
    }

    fun setSilenced(newState: Boolean) {
        silenced = newState
        isSilenced.postValue(newState)
        applyRemoteAudioVolume(newState)
    }

    /**
     * Only reaches microphone tracks already subscribed; tracks subscribed later get muted when
     * setMicrophoneAndTitleState runs on TrackSubscribed.
     */
    fun applyRemoteAudioVolume(mute: Boolean) {
        try {
            currentRoom?.let { room ->
                val volume = if (mute) 0.0 else 1.0
                room.remoteParticipants.values.forEach { participant ->
                    val track = participant.getTrackPublication(io.livekit.android.room.track.Track.Source.MICROPHONE)
                        ?.track as? io.livekit.android.room.track.RemoteAudioTrack
                    track?.setVolume(volume)
                }
            }
        } catch (e: Exception) {
            Log.e("PTTCurrentRoom", e)
        }
    }

    /**
     * currentRoom is assigned first because the observer coroutine reads it when it starts.
     */
    fun setRoom(room: Room) {
        currentRoom = room
        observeRoom()
    }

    fun observeRoom() {
        // Collection runs until endCurrentRoom cancels this job.
        currentRoomEventJob = CoroutineScope(Dispatchers.IO).launch {
            val room = currentRoom ?: return@launch
            room.events.collect { event ->
                when (event) {
                    is RoomEvent.TrackMuted,
                    is RoomEvent.TrackUnmuted,
                    is RoomEvent.TrackSubscribed,
                    is RoomEvent.ParticipantConnected,
                    is RoomEvent.ParticipantDisconnected -> setMicrophoneAndTitleState()
                    is RoomEvent.ConnectionQualityChanged -> {
                        // Remote participants' quality changes are ignored; only the local link is
                        // shown.
                        if (event.participant is LocalParticipant) {
                            connectionQualityLiveData.postValue(event.quality)
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    suspend fun setMicrophoneAndTitleState() {
        try {
            val room = currentRoom!!

            val allParticipants = listOf(
                room.localParticipant.identity?.value
            ) + room.remoteParticipants.map { it.value.identity?.value }

            activeParticipants.postValue(allParticipants)

            val activeParticipant = room.remoteParticipants.values.filter {
                val publication = it.getTrackPublication(io.livekit.android.room.track.Track.Source.MICROPHONE)
                // A participant with no microphone publication counts as not talking.
                publication?.let { pub -> !pub.muted } ?: false
            }

            val localParticipant = room.localParticipant
            val myIdentity = localParticipant.identity?.value
            val localMicOn = localParticipant.getTrackPublication(
                io.livekit.android.room.track.Track.Source.MICROPHONE
            )?.let { !it.muted } ?: false

            val someoneElseHasLowerIdentity = myIdentity != null &&
                    activeParticipant.any { it.identity?.value?.let { id -> id < myIdentity } == true }

            // Yield the floor to a talking remote participant with a lower identity
            if (localMicOn && someoneElseHasLowerIdentity) {
                localParticipant.setMicrophoneEnabled(false)

                withContext(Dispatchers.Main) {
                    // LiveData setValue needs the main thread, hence the context switch.
                    floorYieldEvent.value = true
                }
            }

            if (activeParticipant.isEmpty()) {
                activeSpeakerName.postValue(null)
            } else {
                // Takes the first talker in map order; "A::B" becomes "A" and "B" on two lines,
                // and "A::::B" becomes "AB".
                val name = activeParticipant[0].name
                val modifiedString = name?.replace("::::", "")?.replace("::", "\n")
                activeSpeakerName.postValue(modifiedString)
            }

            // Reapplied on each event so tracks subscribed since silencing are muted too.
            if (silenced) {
                applyRemoteAudioVolume(true)
            }

            // The cue plays on every handled event while anyone remote talks, such as another
            // participant's mute or unmute.
            if (activeParticipant.isNotEmpty() && !silenced) {
                playNotificationSound()
            }

        } catch (e: Exception) {
            Log.e("PTTCurrentRoom", e)
        }
    }

    fun playNotificationSound(context: Context = ApplicationDependencies.getApplication()) {
        try {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val voiceCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            // Saved only when no earlier cue is pending, so overlapping cues don't record the
            // raised level.
            if (savedMusicVolume == null) {
                savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            }
            // The music stream is set to the current voice-call volume so the cue matches call
            // loudness, and restored when the cue finishes.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voiceCallVolume, 0)

            val mediaPlayer = MediaPlayer.create(context, R.raw.ptt_radio_sound)
            mediaPlayer?.setAudioAttributes(
                android.media.AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .build()
            )
            mediaPlayer.setOnCompletionListener { mp ->
                mp.reset()
                // Restores the saved music volume and clears it so the next cue saves afresh.
                mp.release()
                savedMusicVolume?.let { audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, it, 0) }
                savedMusicVolume = null
            }
            mediaPlayer.start()
        } catch (e: Exception) {
            Log.e("PTTCallActivity", e.message)
        }
    }

    fun isInitialize() = currentRoom != null
    fun isThisChannelConnected(channelId: String): Boolean {
        return roomInfo.value?.let {
            it.roomId == channelId
        } ?: false
    }

    /**
     * Acts as a toggle: tapping the joined channel leaves it, and tapping another switches to it.
     * An active phone call blocks joining with a toast.
     */
    fun connectToChannel(channelId: String) {

        if (ActiveCallRoom.hasActiveCall()) {
            Toast.makeText(ApplicationDependencies.getApplication(), "Bir telefon görüşmeniz bulunduğundan kanala bağlanamazsınız.", Toast.LENGTH_LONG).show()
            return
        }

        if (isThisChannelConnected(channelId)) {
            endCurrentRoom()
            return
        }
        // The old room is torn down before the new one is fetched, so only one room is ever held.
        if (isInitialize()) {
            endCurrentRoom()
            getTokenAndConnect(channelId)
        } else {
            getTokenAndConnect(channelId)
        }
    }
    /**
     * Fire-and-forget on a fresh IO scope; failures surface through mutableError.
     */
    fun getTokenAndConnect(channelId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            fetchTokenAndConnect(channelId)
        }
    }

    fun updateLastActiveTimestamp(channelId: String) {
        val pttChannelTable = DatabaseFactory.getPttChannelTable(ApplicationDependencies.getApplication())
        pttChannelTable.updateLastActiveTimestamp(channelId)
    }

    suspend fun getPttChannelKey(channelId: String): String {
        val pttChannelTable = DatabaseFactory.getPttChannelTable(ApplicationDependencies.getApplication())
        // A channel missing from the table yields an empty string instead of null, and
        // connectToRoom refuses to connect with it.
        return pttChannelTable.getPTTChannel(channelId)?.key ?: ""
    }

    /**
     * Reuses currentRoom if present, otherwise creates one. On failure only a newly created room
     * is disconnected and released.
     */
    suspend fun connectToRoom(token: String, channelId: String) {
        var newRoom: Room? = null
        try {
            val appContext = ApplicationDependencies.getApplication()
            val key = generateRoomKey(channelId)
            // An empty key means the channel is not stored, so no connection is attempted.
            if (key.isEmpty()) throw IllegalStateException("No key stored for channel")
            val room = currentRoom ?: LiveKit.create(appContext).also { newRoom = it }
            room.e2eeOptions = getE2EEOptions(key = key)
            room.connect(callServerUrl ?: "", token)
            val audioHandler = room.audioHandler as AudioSwitchHandler
            // Push-to-talk starts with the microphone off; talking is enabled elsewhere.
            room.localParticipant.setMicrophoneEnabled(false)
            audioHandler.selectDevice(getInitialAudioDevice(audioHandler.availableAudioDevices.toMutableList()))
            roomInfo.postValue(RoomInfo(roomId = channelId, url = "", token = token))
            // Observation starts only after connect succeeds, so a failed attempt never starts a
            // collector.
            setRoom(room)
        } catch (e: Throwable) {
            mutableError.value = e
            Log.e("PTTCurrentRoom", "Error connecting to room: ${e.message}")
            newRoom?.takeIf { it !== currentRoom }?.let {
                it.disconnect()
                it.release()
            }
            // The channel notification is closed on failure so no stale ongoing notice remains.
            notification?.close()
            notification = null
        }
    }
    /**
     * Prefers Bluetooth, then wired headset, then speakerphone; returns null if none is available.
     */
    fun getInitialAudioDevice(
        devices: List<AudioDevice>,
    ): AudioDevice? {
        return devices.firstOrNull { it is AudioDevice.BluetoothHeadset }
            ?: devices.firstOrNull { it is AudioDevice.WiredHeadset }
            ?: devices.firstOrNull { it is AudioDevice.Speakerphone }
    }

    /**
     * A null key gives null options; otherwise the shared key is set on the options' key provider.
     */
    fun getE2EEOptions(key: String?): E2EEOptions? {
        return key?.let { sharedKey ->
            E2EEOptions().apply {
                keyProvider?.setSharedKey(sharedKey)
            }
        }
    }

    suspend fun generateRoomKey(channelId: String): String {
        return getPttChannelKey(channelId)
    }

    fun exitChannel() {
        CoroutineScope(Dispatchers.Main).launch {
            endCurrentRoom()
        }
    }

    /**
     * Records the channel in ActiveCallRoom so it can be rejoined after the call; does nothing
     * when no channel is joined.
     */
    fun detachForCall() {
        val channelId = roomInfo.value?.roomId ?: return
        ActiveCallRoom.tempPTTChannelId = channelId
        CoroutineScope(Dispatchers.Main).launch {
            endCurrentRoom()
        }
    }

    fun rejoinAfterCall(channelId: String) {
        CoroutineScope(Dispatchers.Main).launch {
            connectToChannel(channelId)
        }
    }

    /**
     * Sets LiveData values directly, so it must run on the main thread. It disconnects before
     * releasing and cancels the event job, and is synchronized against concurrent teardown.
     */
    @Synchronized
    fun endCurrentRoom() {
        allParticipants = emptyList()
        activeParticipants.value = null
        activeSpeakerName.value = null
        connectionQualityLiveData.value = null

        silenced = false
        isSilenced.value = false

        currentRoom?.disconnect()
        currentRoom?.release()
        currentRoom = null
        roomInfo.value = null
        callServerUrl = null

        currentRoomEventJob?.cancel()
        currentRoomEventJob = null

        notification?.close()
        notification = null

        Log.d("PTTCurrentRoom", "endCurrentRoom called.")
    }
}
