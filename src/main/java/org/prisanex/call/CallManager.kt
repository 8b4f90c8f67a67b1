/*
 * Holds the call module's shared singletons and turns app requests into call work. getInstance
 * stores the providers that the other call functions read, so it must run before any call is
 * placed or any message is handled. Placing a call makes a random room id and room key and seals
 * the key for each participant on a background scope before sending the create request; joining
 * initializes ActiveCallRoom and connects. Each incoming call message is handed to a coroutine on
 * the same scope, and create messages are deduplicated by room id.
 */
package org.prisanex.call

import android.app.Application
import android.graphics.Bitmap
import java.security.SecureRandom
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.prisanex.call.database.CallDatabaseProvider
import org.prisanex.call.encryption.CallEncryptionProvider
import org.prisanex.call.logging.Log
import org.prisanex.call.network.model.AcceptedMessageDTO
import org.prisanex.call.network.model.BusyMessageDTO
import org.prisanex.call.network.model.CallFinishedMessageDTO
import org.prisanex.call.network.model.CreateMessageDTO
import org.prisanex.call.network.model.SyncCallFinishedMessageDTO
import org.prisanex.call.network.repository.CallNetworkRepository
import org.prisanex.call.network.repository.CallNetworkRepositoryImpl
import org.prisanex.call.notification.CallNotificationProvider
import org.prisanex.call.notification.CallNotificationProviderHolder
import org.prisanex.call.pref.CallPreferencesProvider
import org.prisanex.call.recipient.RecipientProvider
import org.prisanex.call.recipient.RecipientProviderHolder

/**
 * The call module's entry: the app hands it its providers (getInstance), places and joins calls
 * through it and gives it the call messages it receives.
 */
object CallManager {

    const val TAG = "CallManager"

    /**
     * These lateinit providers throw UninitializedPropertyAccessException if read before
     * getInstance has set them.
     */
    lateinit var application: Application
    lateinit var encryptionProvider: CallEncryptionProvider
    lateinit var databaseProvider: CallDatabaseProvider
    lateinit var recipientProvider: RecipientProvider
    lateinit var callNotificationProvider: CallNotificationProvider
    lateinit var callPreferencesProvider: CallPreferencesProvider
    /**
     * A var with a default instance, so it can be replaced after the object is created.
     */
    var callNetworkRepository: CallNetworkRepository = CallNetworkRepositoryImpl.getInstance()

    /** Rooms whose create message is being handled, so a repeated message is dropped. */
    val processingRoomIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * SupervisorJob keeps one failing coroutine from cancelling the others, and Dispatchers.IO
     * lets launches run on several threads at once.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val random = SecureRandom()

    /**
     * Calling it again replaces every provider. It also publishes the recipient and notification
     * providers to their holders for code that reads them there, and it returns the object itself.
     */
    @JvmStatic
    fun getInstance(
        application: Application,
        encryptionProvider: CallEncryptionProvider,
        databaseProvider: CallDatabaseProvider,
        recipientProvider: RecipientProvider,
        callNotificationProvider: CallNotificationProvider,
        callPreferencesProvider: CallPreferencesProvider
    ): CallManager {
        this.application = application
        this.encryptionProvider = encryptionProvider
        this.databaseProvider = databaseProvider
        this.recipientProvider = recipientProvider
        this.callNotificationProvider = callNotificationProvider
        this.callPreferencesProvider = callPreferencesProvider
        RecipientProviderHolder.setProvider(recipientProvider)
        CallNotificationProviderHolder.provider = callNotificationProvider
        return this
    }

    /** A positive random id for a call record. */
    fun randomNumber(): Long = random.nextLong() and Long.MAX_VALUE

    /** A server timestamp on this device's clock; serverTimeDiff is the local clock minus the server's. */
    fun getCalculatedServerTimestampWithServerDiff(serverTimestamp: Long, serverTimeDiff: Long): Long =
        serverTimestamp + serverTimeDiff

    /**
     * Wraps both millisecond values in Date for CallScreenState.formatDuration.
     */
    fun formatDuration(startMillis: Long, endMillis: Long): String =
        CallScreenState.formatDuration(Date(startMillis), Date(endMillis))

    /**
     * Places a call to [participants] (numbers): a new room with a new room key, sealed for each
     * participant. [callerName], [caller] and [callerAvatar] are who the call screen shows.
     */
    fun startCall(
        participants: List<String>,
        isVideoCall: Boolean,
        isConference: Boolean,
        groupId: String?,
        callerName: String,
        caller: String,
        callerAvatar: Bitmap?,
        selfNumber: String,
        conferenceCallConfigEnabled: Boolean
    ) {
        val roomId = newRoomId()
        val e2eeKey = newRoomKey()
        scope.launch {
            // Drops this device's own number and any repeats, then maps each remaining number to
            // the room key sealed for it: participants [A, B, self, A] give two entries, A and B,
            // and participantCount 3 once the caller is counted.
            val candidates = participants.filter { it != selfNumber }.distinct()
                .associateWith { encryptionProvider.getEncryptedRoomKey(application, it, e2eeKey) }
            createCallRequest(
                roomId = roomId,
                isConference = isConference,
                isVideoCall = isVideoCall,
                groupId = groupId,
                participantsCandidates = candidates,
                createTime = Date(),
                selfNumber = selfNumber,
                callId = randomNumber(),
                callerName = callerName,
                caller = caller,
                callerAvatar = callerAvatar,
                participantCount = candidates.size + 1,
                e2EEKey = e2eeKey,
                conferenceCallConfigEnabled = conferenceCallConfigEnabled
            )
        }
    }

    /** Joins a conference that is still running, with the token this device was given for it. */
    fun joinCall(
        roomId: String,
        token: String,
        callServerUrl: String,
        e2eeKey: String?,
        isConference: Boolean,
        isVideoCall: Boolean,
        participants: List<String>,
        callerName: String?,
        caller: String?,
        callerAvatar: Bitmap?,
        participantCount: Int,
        groupId: String?,
        conferenceCallConfigEnabled: Boolean
    ) {
        Log.i(TAG, "[CALL] Joining call $roomId with ${participants.size} participants")
        // The direction is OUTGOING even though the conference already exists, and the call's
        // record gets a fresh random id.
        ActiveCallRoom.initialize(
            id = randomNumber(),
            roomId = roomId,
            direction = CallDirection.OUTGOING,
            isConference = isConference,
            isVideo = isVideoCall,
            caller = callerName,
            callerId = caller,
            callerProfileBitmap = callerAvatar,
            participants = participantCount,
            key = e2eeKey,
            token = token,
            callServerUrl = callServerUrl,
            timestamp = Date(),
            databaseProvider = databaseProvider,
            groupId = groupId,
            groupTitle = null,
            callPreferencesProvider = callPreferencesProvider,
            config = conferenceCallConfigEnabled
        )
        scope.launch {
            ActiveCallRoom.connectToRoom(application)
            // An active call after connecting is reported as "" so the call screen opens; anything
            // else becomes null and shows the join error toast.
            if (ActiveCallRoom.hasActiveCall()) onCallCreated("") else onCallCreated(null)
        }
    }

    /** A call delivered to this device ([isFromSync]: one this account placed on another device). */
    fun handleCreateMessage(createMessage: CreateMessageDTO, serverTimeDiff: Long, isFromSync: Boolean, selfNumber: String, conferenceCallConfigEnabled: Boolean) {
        val roomId = createMessage.roomId
        // add returns false when the id is already in the set, and the concurrent key set makes
        // that check-and-insert atomic across threads. A null room id skips this check and is
        // never added.
        if (roomId != null && !processingRoomIds.add(roomId)) {
            Log.i(TAG, "[CALL] Create message for $roomId is already being handled")
            return
        }
        scope.launch {
            IncomingCallHandler(createMessage, serverTimeDiff, isFromSync, conferenceCallConfigEnabled, roomId, selfNumber).run()
        }
    }

    /**
     * Each handler returns at once. Launches on the IO dispatcher can run in parallel, so two
     * messages handed in one after the other may not be processed in that order.
     */
    fun handleAcceptedMessage(acceptedMessageDTO: AcceptedMessageDTO) {
        scope.launch { handleIncomingAcceptMessage(acceptedMessageDTO) }
    }

    fun handleBusyMessage(busyMessageDTO: BusyMessageDTO, source: String, selfNumber: String) {
        scope.launch { handleIncomingBusyMessage(busyMessageDTO, source, selfNumber) }
    }

    fun handleCallFinishedMessage(callFinishedMessageDTO: CallFinishedMessageDTO) {
        scope.launch { handleIncomingCallFinishedMessage(callFinishedMessageDTO) }
    }

    fun handleSyncCallFinishedMessage(syncCallFinishedMessageDTO: SyncCallFinishedMessageDTO) {
        scope.launch { handleIncomingSyncCallFinishedMessage(syncCallFinishedMessageDTO) }
    }

    /**
     * Writes 16 random bytes as two lowercase hex digits each, giving 32 characters; a negative
     * byte such as -1 formats as ff, and 10 formats as 0a.
     */
    private fun newRoomId(): String = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    /**
     * Encodes 32 random bytes in Base64 without line breaks, giving 44 characters, the last of
     * them padding.
     */
    private fun newRoomKey(): String = android.util.Base64.encodeToString(ByteArray(32).also { random.nextBytes(it) }, android.util.Base64.NO_WRAP)
}
