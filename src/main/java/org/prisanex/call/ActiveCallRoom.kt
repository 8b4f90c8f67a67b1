/*
 * Holds the single active LiveKit call for the process: its screen state, the room, the audio
 * routing and the RNNoise processor. `initialize` must run first, because it seeds `_callState`
 * and sets the lateinit providers. `connectToRoom` then builds a room through `createRoom`
 * (one-time LiveKit init, a fresh coroutine `job`, the noise processor and the event listener),
 * sets up audio routing, connects and records the local participant. UI actions change the state
 * through `updateGlobalCallState` or launch helpers on `job`. `endActiveCallRoom` tears everything
 * down and sets the state back to null, which is the "no call" marker every reader checks.
 */
package org.prisanex.call

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap

import com.twilio.audioswitch.AudioDevice

import io.livekit.android.AudioOptions
import io.livekit.android.ConnectOptions
import io.livekit.android.LiveKit
import io.livekit.android.LiveKitOverrides
import io.livekit.android.RoomOptions
import io.livekit.android.audio.AudioProcessorOptions
import io.livekit.android.audio.AudioSwitchHandler
import io.livekit.android.e2ee.E2EEOptions
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.participant.ParticipantState
import io.livekit.android.room.track.CameraPosition
import io.livekit.android.room.track.LocalAudioTrackOptions
import io.livekit.android.room.track.LocalScreencastVideoTrack
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.Track

import java.util.Date

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

import livekit.org.webrtc.PeerConnection
import livekit.org.webrtc.RTCStatsReport

import org.prisanex.call.audio.RNNoiseAudioProcessor
import org.prisanex.call.database.CallDatabaseProvider
import org.prisanex.call.hardware.CallHardwareProviderHolder
import org.prisanex.call.logging.Log
import org.prisanex.call.notification.CallNotificationProviderHolder
import org.prisanex.call.pref.CallPreferencesProvider
import org.prisanex.call.recipient.RecipientProviderHolder
import org.prisanex.call.telecom.CallConflictManager
import org.prisanex.call.ui.components.bottomsheet.ParticipantListModel

/**
 * A process-wide singleton, so every field below describes at most one call at a time.
 */
object ActiveCallRoom {

    internal val TAG = org.prisanex.call.logging.Log.tag(ActiveCallRoom::class.java)

    /**
     * Set by `createRoom` and cleared only by `endActiveCallRoom`. `hasActiveCall`,
     * `isAnyCallStarted` and `isAnyIncomingCallStarted` all treat a non-null value as "a room
     * exists".
     */
    internal var currentRoom: Room? = null
    /**
     * Set to true by `sendActiveRoom` and reset when the room ends. Nothing in this object reads
     * it.
     */
    internal var activeRoomSent = false
    
    /**
     * Assigned by `initialize`. `createRoom` and `joinCallUpdateStateWithStarted` read these, so
     * calling them before `initialize` throws UninitializedPropertyAccessException.
     */
    lateinit var databaseProvider: CallDatabaseProvider
    lateinit var callPreferencesProvider: CallPreferencesProvider

    /**
     * A null value means no call. `updateGlobalCallState` leaves a null state untouched, so
     * transforms are silently dropped between calls.
     */
    private val _callState = MutableStateFlow<CallScreenState?>(null)
    val callState: StateFlow<CallScreenState?> = _callState

    /**
     * Called once at the end of `endActiveCallRoom` with the pending `tempPTTChannelId`, if one is
     * set.
     */
    @Volatile
    var pttRejoinAction: PttRejoinAction? = null

    @Volatile
    var tempPTTChannelId: String? = null

    /**
     * Scope context for the per-call coroutines. `createRoom` replaces it and `endActiveCallRoom`
     * cancels it and sets it to null, so the `job!!` launchers below throw once a room has ended
     * and until the next `createRoom`.
     */
    private var job: CoroutineContext? = Job() + Dispatchers.IO

    internal val mutableError = MutableStateFlow<Throwable?>(null)
    /**
     * `hide` only casts up to `StateFlow`, so callers see a read-only view of the same flow.
     */
    val error: StateFlow<Throwable?> = mutableError.hide()

    private var audioHandler: AudioSwitchHandler? = null
    internal var localScreencastTrack: LocalScreencastVideoTrack? = null
    internal var isLivekitInitiliazed = false
    internal var application: Application? = null
    /**
     * Captured from preferences in `createRoom`. It decides whether `toggleNoiseCancellation`
     * drives RNNoise or the alternative helper.
     */
    private var useAdvancedNoiseIsolation = false
    /**
     * Non-null only when the preference is on and `RNNoiseAudioProcessor.isAvailable()` returned
     * true. It is released in `endActiveCallRoom`.
     */
    private var noiseProcessor: RNNoiseAudioProcessor? = null

    fun initialize(
        id: Long,
        roomId: String,
        direction: CallDirection,
        isConference: Boolean,
        isVideo: Boolean,
        caller: String?,
        callerId: String?,
        callerProfileBitmap: Bitmap?,
        participants: Int? = 0,
        key: String?,
        token: String? = null,
        callServerUrl: String? = null,
        timestamp: Date,
        databaseProvider: CallDatabaseProvider,
        groupId: String? = null,
        groupTitle: String? = null,
        callPreferencesProvider: CallPreferencesProvider,
        config: Boolean,
    ) {

        // Replaces any earlier state outright. The returned state is ignored because
        // `createInitialCallState` already publishes it.
        createInitialCallState(
            callId = id,
            roomId = roomId,
            direction = direction,
            isVideoCall = isVideo,
            isConference = isConference,
            callerName = caller,
            callerId = callerId,
            avatar = callerProfileBitmap,
            participantCount = participants,
            createdAt = timestamp,
            token = token,
            callServerUrl = callServerUrl,
            e2eeKey = key,
            groupId = groupId,
            groupTitle = groupTitle,
            conferenceCallConfigEnabled = config
        )

        this.databaseProvider = databaseProvider
        this.callPreferencesProvider = callPreferencesProvider

        Log.i(TAG, "[CALL] CallStateManager initialized")
    }

    private fun getRoomOptions() : RoomOptions {
        // Must be built after `createRoom` has set `noiseProcessor`. WebRTC suppression is off
        // only when advanced isolation is on and a processor exists. With the preference on but
        // RNNoise unavailable, the processor is null and WebRTC suppression stays on.
        return RoomOptions(
            adaptiveStream = true,
            dynacast = true,
            e2eeOptions = getE2EEOptions(),
            // WebRTC noise suppression stays off while RNNoise processes the capture
            audioTrackCaptureDefaults = LocalAudioTrackOptions(
                noiseSuppression = useAdvancedNoiseIsolation.not() || noiseProcessor == null
            ),
        )
    }

    /**
     * Turns identity-to-state pairs into one list row per number, merging a number's devices into
     * one row.
     */
    fun groupParticipantsByNumber(
        participants: Map<String, ParticipantState>
    ): List<ParticipantListModel> {
        // Higher wins: ACTIVE 4, RINGING 3, INVITED 2. Any other state, or a missing device,
        // counts as 1.
        fun getStatePriority(state: ParticipantState?): Int {
            return when (state) {
                ParticipantState.ACTIVE -> 4
                ParticipantState.RINGING -> 3
                ParticipantState.INVITED -> 2
                else -> 1
            }
        }

        // Identities are grouped by the part before the first "."; a second part of "2" marks the second device
        val groups = participants.entries.groupBy { (identity, _) ->
            identity.split(".")[0]
        }

        // Example: "555.1"=ACTIVE and "555.2"=RINGING give priorities 4 vs 3, so the row is ACTIVE
        // with hasMobile=true and hasDesktop=false. An identity with no dot has no second part, so
        // it counts as the non-"2" device.
        return groups.map { (number, parts) ->
            val nonUa2 = parts.firstOrNull { it.key.split(".").getOrNull(1) != "2" }
            val ua2 = parts.firstOrNull { it.key.split(".").getOrNull(1) == "2" }

            val nonUa2State = nonUa2?.value
            val ua2State = ua2?.value

            val nonUa2Priority = getStatePriority(nonUa2State)
            val ua2Priority = getStatePriority(ua2State)

            // When both devices have equal priority, the non-"2" device's state is shown and both
            // flags are set. Only the first entry of each kind in a group is considered.
            val (bestState, isMobile, isWeb) = when {
                nonUa2 != null && ua2 != null -> {
                    when {
                        nonUa2Priority == ua2Priority -> Triple(nonUa2State, true, true)
                        nonUa2Priority > ua2Priority -> Triple(nonUa2State, true, false)
                        else -> Triple(ua2State, false, true)
                    }
                }
                nonUa2 != null -> Triple(nonUa2State, true, false)
                ua2 != null -> Triple(ua2State, false, true)
                else -> Triple(null, false, false)
            }

            // Taken from map iteration order, so it can belong to either device regardless of
            // which state was chosen.
            val firstIdentity = parts.first().key
            // `application` is set only by `createRoom`. Before that the lookup is skipped and the
            // row falls back to the raw number with no avatar.
            val recipient = application?.let { app ->
                RecipientProviderHolder.getProvider()?.getRecipient(app, number)
            }

            ParticipantListModel(
                name = recipient?.first ?: number,
                avatar = recipient?.second,
                state = bestState,
                participantId = firstIdentity,
                hasMobile = isMobile,
                hasDesktop = isWeb
            )
        }
    }

    /**
     * Returns null when there is no state or the key is null or empty, which turns end-to-end
     * encryption off. Otherwise the key is installed as a shared key for all participants.
     */
    private fun getE2EEOptions(): E2EEOptions? {
        return _callState.value?.let {
            if (it.e2eeKey.isNullOrEmpty()) null
            else {
                val e2eeOpts = E2EEOptions()
                e2eeOpts.keyProvider.setSharedKey(it.e2eeKey)
                e2eeOpts
            }
        }
    }

    /**
     * Builds and stores a new room. The order matters: the processor must exist before
     * `getRoomOptions` and the LiveKit overrides read it, and `job` must exist before
     * `listenRoomEvents` launches on it.
     */
    fun createRoom(application: Application): Room {
        Log.i(TAG, "[CALL] Create new Livekit room process started")
        this.application = application
        // The flag keeps `LiveKit.init` to one run per process, however many rooms are created.
        if (isLivekitInitiliazed.not()) {
            Log.i(TAG, "[CALL] Livekit not initialized, initialize process started")
            LiveKit.init(application)
            isLivekitInitiliazed = true
            Log.i(TAG, "[CALL] Livekit initialize process successfully finished")
        }

        // A fresh job is needed because `endActiveCallRoom` cancels and nulls the previous one.
        job = Job() + Dispatchers.IO

        useAdvancedNoiseIsolation = this.application?.let {
            callPreferencesProvider.isAdvancedNoiseIsolationEnabled(it)
        } ?: false
        // Both conditions must hold. If the native library is unavailable, the preference is
        // effectively ignored and the WebRTC path is used.
        noiseProcessor = if (useAdvancedNoiseIsolation
            && org.prisanex.call.audio.RNNoiseAudioProcessor.isAvailable()) {
            org.prisanex.call.audio.RNNoiseAudioProcessor()
        } else null

        Log.i(TAG, "[CALL] Creating new Livekit room..")
        // The customizer reads the AEC preference when LiveKit builds the audio device module.
        // Choosing software AEC turns the hardware echo canceler off. RNNoise, when present, runs
        // as the capture post-processor.
        currentRoom = LiveKit.create(
            appContext = application,
            options = getRoomOptions(),
            overrides = LiveKitOverrides(
                audioOptions = AudioOptions(
                    javaAudioDeviceModuleCustomizer = { builder ->
                        val useSoftwareAec = callPreferencesProvider.shouldUseSoftwareAec(application)
                        builder.setUseHardwareAcousticEchoCanceler(!useSoftwareAec)
                        Log.i(TAG, "[CALL] AEC: ${if (useSoftwareAec) "software" else "hardware"}, RNNoise: ${noiseProcessor != null}, device=${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}, API=${android.os.Build.VERSION.SDK_INT}")
                    },
                    audioProcessorOptions = AudioProcessorOptions(
                        capturePostProcessor = noiseProcessor
                    )
                )
            )
        )
        Log.i(TAG, "[CALL] Creating new Livekit room process completed.")
        // Null if the room's handler is another type. `connectToRoom` then skips its routing
        // setup, and `requestCurrentTelecomAudioRoute` falls back to the state's device.
        audioHandler = currentRoom?.audioHandler as? AudioSwitchHandler
        listenRoomEvents()
        Log.i(TAG, "[CALL] Created new LiveKit room")
        return currentRoom!!
    }

    /**
     * `update` applies the transform atomically. A null state stays null, so the transform never
     * runs without a call.
     */
    fun updateGlobalCallState(transform: (CallScreenState) -> CallScreenState) {
        _callState.update { current -> current?.let(transform) }
    }

    val room: Room? get() = currentRoom

    fun getAudioSwitchHandler(): AudioSwitchHandler? = audioHandler

    /**
     * Prefers the handler's live selection over the device stored in state. It does nothing when
     * there is no room id or neither source has a device.
     */
    private fun requestCurrentTelecomAudioRoute(roomId: String?) {
        if (roomId == null) return
        val selectedDevice = audioHandler?.selectedAudioDevice
            ?: _callState.value?.selectedAudioDevice
            ?: return
        CallConflictManager.requestAudioRoute(
            roomId = roomId,
            device = selectedDevice
        )
    }

    @SuppressLint("MissingPermission")
    suspend fun connectToRoom(application: Application, isAccepted: Boolean = true, keepMicOff: Boolean = false) {

        // The room is created before the state check, so a missing state still leaves a room
        // allocated in `currentRoom`.
        val room = createRoom(application)
        val state = _callState.value
        if (_callState.value == null) {
            Log.e(TAG, "[CALL] ConnectToRoom call state is null")
            return
        }

        audioHandler?.let { audioHandler ->
            val isVideo = state?.isVideoCall ?: false
            // Setting force routing and the communication mode before connecting lets the handler
            // pick from this ordered list when audio starts.
            audioHandler.setPreferredDeviceList(getPreferredDeviceList(isVideo))
            audioHandler.setAudioMode(android.media.AudioManager.MODE_IN_COMMUNICATION)
            audioHandler.setForceHandleAudioRouting(true)
            Log.i(TAG, "[CALL] Set preferred device list for ${if (isVideo) "video" else "audio"} call")
        }

        try {
            Log.i(TAG, "[CALL] Room connect process started")
            // Reapplied from the current state, which may carry a key that `setCallResponse` or a
            // later update added after the room was created.
            room.setE2eeOptions(getE2EEOptions())

            // Either preference forces relay. Example: forced relay on and TURN-only off still
            // yields true.
            val forceRelay = this.application?.let {
                callPreferencesProvider.isForceAlwaysRelayEnabled(it) || callPreferencesProvider.isTurnOnly(it)
            } ?: false
            val rtcConfig = if(forceRelay) {
                // With IceTransportsType.RELAY only relay candidates are used. The empty server
                // list is passed to the constructor as shown.
                PeerConnection.RTCConfiguration(emptyList()).apply {
                    iceTransportsType = PeerConnection.IceTransportsType.RELAY
                }
            } else null

            if (isAccepted) {
                CallNotificationProviderHolder.getProvider()?.updateCallNotification(4, state?.caller)
            }

            // Connecting is published before the blocking `connect`, so the UI can show it during
            // the handshake.
            updateGlobalCallState { it.withState(CallState.CONNECTING) }
            Log.i(TAG, "[CALL] Room connecting...")
            val url = state!!.callServerUrl.let { if(it != null && (it.startsWith("ws://") || it.startsWith("wss://"))) it else "wss://$it" }
            // A null token is sent as an empty string. `connectOnly` follows `isAccepted`.
            room.connect(
                url,
                state.token?: "",
                options = ConnectOptions(rtcConfig = rtcConfig, connectOnly = isAccepted)
            )
            Log.i(TAG, "[CALL] Room connecting process completed.")

            // A fixed fallback name is used when the caller name is null.
            CallConflictManager.notifyCallStarted(
                application = application,
                roomId = state.roomId,
                callerName = state.callerName ?: "Bilinmeyen",
                isAccepted = isAccepted
            )

            requestCurrentTelecomAudioRoute(state.roomId)

            val localParticipant = room.localParticipant
            // Mic and camera are published only for an accepted call without `keepMicOff`. A
            // failure here is logged and does not fail the connection.
            if (!keepMicOff && isAccepted) {
                try {
                    localParticipant.setMicrophoneEnabled(true)
                    localParticipant.setCameraEnabled(state.isVideoCall)
                } catch (error: Throwable) {
                    Log.e(
                        TAG,
                        "[CALL] error while setting mic on" + error.message
                    )
                }
            }

            // Same identity convention as `groupParticipantsByNumber`: the first dot part is the
            // number, and a second part of "2" marks the second device.
            val identityParts = localParticipant.identity?.value?.split(".")
            val recipient = this.application?.let { app ->
                RecipientProviderHolder.getProvider()?.getRecipient(app, identityParts?.get(0))
            }

            updateGlobalCallState {
                it.withLocalParticipant(
                    CallParticipant(
                        participant = localParticipant,
                        number = identityParts?.get(0) ?: "",
                        name = recipient?.first ?: "",
                        participantAvatar = recipient?.second,
                        participantColor = recipient?.third ?: -1,
                        isSecondDevice = identityParts?.getOrNull(1) == "2"
                    )
                )
            }
        } catch (error: Throwable) {
            // Any failure in the block above marks the call FAILED with NETWORK_ERROR. The room is
            // torn down while the hardware call is kept (`endHardwareCall = false`).
            Log.e(TAG, "[CALL] Error connecting to room", error)
            updateGlobalCallState {
                it.withEndReason(CallEndOrFailReason.NETWORK_ERROR, Date(), CallState.FAILED)
            }
            endActiveCallRoom(endHardwareCall = false)
        }
    }

    /**
     * List order is the routing priority. Headsets always win, and only the speaker/earpiece order
     * differs by call type.
     */
    private fun getPreferredDeviceList(isVideo: Boolean): List<Class<out AudioDevice>> {
        return if (isVideo) {
            // Video arama: hoparlör varsayılan (ekrana bakılır)
            listOf(
                AudioDevice.BluetoothHeadset::class.java,
                AudioDevice.WiredHeadset::class.java,
                AudioDevice.Speakerphone::class.java,
                AudioDevice.Earpiece::class.java
            )
        } else {
            // Sesli arama: kulaklık varsayılan (yakın tutulur)
            listOf(
                AudioDevice.BluetoothHeadset::class.java,
                AudioDevice.WiredHeadset::class.java,
                AudioDevice.Earpiece::class.java,
                AudioDevice.Speakerphone::class.java
            )
        }
    }

    /**
     * Publishes the state as soon as it is built. The inviter is the caller id, video starts
     * enabled exactly when the call is a video call, and the mic starts unmuted by default.
     */
    private fun createInitialCallState(
        callId: Long,
        roomId: String,
        direction: CallDirection,
        isVideoCall: Boolean,
        isConference: Boolean,
        callerName: String?,
        callerId: String?,
        avatar: Bitmap?,
        participantCount: Int?,
        isMicMuted: Boolean = false,
        createdAt: Date,
        token : String?,
        callServerUrl : String?,
        e2eeKey: String?,
        groupId: String?,
        groupTitle: String?,
        conferenceCallConfigEnabled: Boolean
    ) : CallScreenState {
        val initialState = CallScreenState.initial(
            callId = callId,
            roomId = roomId,
            direction = direction,
            isVideoCall = isVideoCall,
            isConference = isConference,
            callerName = callerName,
            caller = callerId,
            callerAvatar = avatar,
            inviter = callerId,
            isMuted = isMicMuted,
            isVideoEnabled = isVideoCall,
            createdAt = createdAt,
            participantCount = participantCount,
            callServerUrl = callServerUrl,
            token = token,
            e2eeKey = e2eeKey,
            groupId = groupId,
            groupTitle = groupTitle,
            conferenceCallConfigEnabled = conferenceCallConfigEnabled
        )
        Log.i(TAG, "[CALL] Creating initial call state for roomId: $roomId")
        _callState.value = initialState
        return initialState
    }

    /**
     * Has no effect without a current state, so `initialize` must run first.
     */
    fun setCallResponse(token: String?, callServerUrl: String?) {
        updateGlobalCallState {
            it.withToken(token).withCallServerUrl(callServerUrl)
        }
    }

    /**
     * Uses its own IO scope rather than `job`, so it works even when no room exists.
     */
    fun sendDenyCallRequestRoom() {
        CoroutineScope(Dispatchers.IO).launch {
            org.prisanex.call.sendDenyCallRequestRoom()
        }
    }

    fun updatePipModeState(isPipMode: Boolean) {
        updateGlobalCallState { it.withPipMode(isPipMode) }
    }

    fun toggleStats() {
        updateGlobalCallState { it.withShowStats(!it.showStats) }
    }

    /**
     * A missing state counts as "enabled", so the first toggle turns suppression off. With
     * advanced isolation on but no processor, only the state flag changes.
     */
    fun toggleNoiseCancellation() {
        val currentEnabled = _callState.value?.noiseCancellationEnabled ?: true
        val newEnabled = !currentEnabled

        if (useAdvancedNoiseIsolation) {
            noiseProcessor?.setEnabled(newEnabled)
            Log.i(TAG, "[CALL] RNNoise=$newEnabled")
        } else {
            // The non-advanced path runs on `job` and throws if no room has been created.
            CoroutineScope(job!!).launch {
                org.prisanex.call.toggleNoiseCancellation(newEnabled)
            }
        }

        updateGlobalCallState { it.withNoiseCancellation(newEnabled) }
        Log.i(TAG, "[CALL] Noise cancellation ${if (newEnabled) "enabled" else "disabled"}, advancedMode=$useAdvancedNoiseIsolation")
    }

    fun hasActiveCall(): Boolean = currentRoom != null

    /**
     * True only while a room exists and `startedAt` is still null, that is, before
     * `joinCallUpdateStateWithStarted` runs.
     */
    fun isAnyCallStarted(): Boolean {
        return currentRoom != null && callState.value?.startedAt == null
    }

    /**
     * Same check as `isAnyCallStarted`, also requiring an incoming call.
     */
    fun isAnyIncomingCallStarted(): Boolean {
        return currentRoom != null && callState.value?.startedAt == null && callState.value?.direction == CallDirection.INCOMING
    }

    val currentRoomId: String?
        get() = _callState.value?.roomId
    fun getCurrentCallDirection(): CallDirection? {
        return _callState.value?.direction
    }
    fun isCurrentCallVideo(): Boolean {
        return _callState.value?.isVideoCall ?: false
    }
    val currentState: CallScreenState?
        get() = callState.value

    /**
     * Synchronized so that concurrent end requests cannot release the same room twice. The state
     * is captured first because it is cleared at the end of the block.
     */
    @Synchronized
    fun endActiveCallRoom(endHardwareCall: Boolean = true) {
        Log.i(TAG, "[CALL] Attempting to end active call room")
        currentRoom?.let { room ->
            try {
                val capturedState = callState.value
                // Disconnect comes before release. The fields are nulled right after, so later
                // calls see no room.
                room.disconnect()
                room.release()
                currentRoom = null
                audioHandler = null
                localScreencastTrack = null
                noiseProcessor?.release()
                noiseProcessor = null
                activeRoomSent = false
                job?.cancel()
                job = null
                capturedState?.roomId?.let { CallConflictManager.notifyCallEnded(it) }

                CallNotificationProviderHolder.getProvider()?.stopCallNotification()
                if (endHardwareCall) {
                    CallHardwareProviderHolder.getProvider()?.endCall()
                }

                // The write runs on a detached IO scope because `job` is already cancelled. It
                // receives the captured copy since `_callState` is set to null immediately after.
                capturedState?.let { callState ->
                    CoroutineScope(Dispatchers.IO).launch {
                        recordEndedCall(callState)
                    }
                }

                // Skipped if an exception occurs above, in which case the state and possibly the
                // room survive.
                _callState.value = null
                Log.i(TAG, "[CALL] Active call room ended and resources released successfully")
            } catch (e: Exception) {
                Log.e(TAG, "[CALL] Failed to end active call room", e)
            }
        } ?: Log.i(TAG, "[CALL] No active room found — nothing to end")

        // Runs whether or not a room existed. The id is cleared before `rejoin`, so each pending
        // channel is rejoined at most once.
        tempPTTChannelId?.let { channelId ->
            tempPTTChannelId = null
            pttRejoinAction?.rejoin(channelId)
        }
    }

    /**
     * Only incoming calls ring locally. An outgoing call or a missing state does nothing.
     */
    fun updateStateWithLocalRinging() {
        _callState.value?.let { state ->
            if (state.direction == CallDirection.INCOMING) {
                CallNotificationProviderHolder.getProvider()?.updateCallNotification(1, state.caller)
                CallConflictManager.requestIncomingRingerAudioRoute(roomId = state.roomId)
                CallHardwareProviderHolder.getProvider()?.startCallIncomingRingAudio()
                updateGlobalCallState {
                    it.withState(CallState.LOCAL_RINGING)
                }
            }
        }
    }

    /**
     * One timestamp feeds both the state and the database, so they agree on the start time.
     */
    suspend fun joinCallUpdateStateWithStarted() {
        val startedAt = Date()
        val caller = _callState.value?.caller
        val roomId = _callState.value?.roomId
        CallNotificationProviderHolder.getProvider()?.updateCallNotification(3, caller)
        updateGlobalCallState { state ->
            state.withStartTime(startedAt)
        }
        roomId?.let { id ->
            CallConflictManager.notifyCallConnected(id)
            databaseProvider.updateCallStartedInfo(id, startedAt.time)
        }
        CallHardwareProviderHolder.getProvider()?.startCommunication()
        requestCurrentTelecomAudioRoute(roomId)
    }

    /**
     * Inside `launch`, `this` is the coroutine scope, so this calls the CoroutineScope extension
     * of the same name rather than this method, and does not recurse.
     */
    private fun listenRoomEvents() {
        CoroutineScope(job!!).launch {
            this.listenRoomEvents()
        }
    }

    /**
     * Does nothing when there is no room or camera track. A position other than FRONT or BACK
     * passes null to `switchCamera`.
     */
    fun flipCamera() {
        val localParticipant = currentRoom?.localParticipant
        val cameraPublication = localParticipant?.getTrackPublication(Track.Source.CAMERA)
        val localVideoTrack = cameraPublication?.track as? LocalVideoTrack ?: return

        val currentPosition = localVideoTrack.options.position
        val newPosition = when (currentPosition) {
            CameraPosition.FRONT -> CameraPosition.BACK
            CameraPosition.BACK -> CameraPosition.FRONT
            else -> null
        }

        localVideoTrack.switchCamera(position = newPosition)
    }

    /**
     * The participant is read before launching and may be null when there is no room.
     */
    fun startScreenCapture(mediaProjectionPermissionResultData: Intent) {
        val localParticipant = currentRoom?.localParticipant
        CoroutineScope(job!!).launch {
            org.prisanex.call.startScreenCapture(localParticipant, mediaProjectionPermissionResultData)
        }
    }

    fun stopScreenCapture(){
        CoroutineScope(job!!).launch {
            org.prisanex.call.stopScreenCapture(this)
        }
    }

    fun onToggleMicrophone() {
        CoroutineScope(job!!).launch {
            org.prisanex.call.onToggleMicrophone()
        }
    }

    fun onToggleVideo() {
        CoroutineScope(job!!).launch {
            org.prisanex.call.onToggleVideo()
        }
    }

    /**
     * A call that never started ends as CANCELLED. Once `startedAt` is set, it ends as SUCCESS.
     */
    fun endCall() {
        updateGlobalCallState {
            it.withEndReason(
                reason = if (it.startedAt != null) CallEndOrFailReason.SUCCESS else CallEndOrFailReason.CANCELLED,
                endedAt = Date(),
                newState = CallState.ENDED
            )
        }
        endActiveCallRoom()
    }

    fun endCallWithReason(reason: CallEndOrFailReason) {
        updateGlobalCallState {
            it.withEndReason(
                reason = reason,
                endedAt = Date(),
                newState = CallState.ENDED
            )
        }
        endActiveCallRoom()
    }

    fun acceptCall() {
        CoroutineScope(job!!).launch {
            acceptCallAsync()
        }
    }

    fun sendActiveRoom() {
        Log.i(TAG, "[CALL] Sending active room info.")
        activeRoomSent = true
        currentRoom?.sendSetActiveRoom()
    }

    /**
     * NEW_TASK lets this start from a non-activity context. If the launch fails, the room is
     * ended, since the call would have no UI.
     */
    fun startCallUI(context: Context) {
        Log.i(TAG, "[CALL] Starting CallActivity")
        try {
            val intent = Intent(context, CallActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "[CALL] Starting CallActivity failed. Disconnecting from room.. Exception: $e")
            endActiveCallRoom()
        }
    }

    /**
     * Polls every 10 seconds until the calling coroutine is cancelled. Ticks with no subscription,
     * no track or no stats are skipped without logging.
     */
    internal suspend fun collectTrackStats(subscribed: RoomEvent.TrackSubscribed) {
        val publication = subscribed.publication
        while (true) {
            delay(10_000L)

            if (!publication.subscribed) continue

            val track = publication.track ?: continue
            val stats: RTCStatsReport = track.getRTCStats() ?: continue

            Log.i(TAG, "[CALL STATS] stats for ${publication.sid}:")
            stats.statsMap.forEach { (id, stat) ->
                Log.i(TAG, "[CALL STATS] $id = $stat")
            }
        }
    }

    /**
     * Returns the same instance typed as `StateFlow`, so holders of `error` cannot assign to it
     * without a cast.
     */
    fun <T> MutableStateFlow<T>.hide(): StateFlow<T> = this
}
