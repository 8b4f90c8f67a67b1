/*
 * Turns one incoming call-creation message into a stored call record and, while the call is still
 * live, an active call room. run wraps the work: a CallException leads to a missed-call
 * notification, any other exception is only logged, and the processing room id is then released.
 * handleIncoming writes the call to the database for every message, then stops for synced or
 * expired messages. Otherwise it validates the message, checks for an active call, picks a picture
 * and title, and initializes ActiveCallRoom before connecting. buildGroupBitmap draws the padded
 * group icon used for conference and group calls.
 */
package org.prisanex.call

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable

import androidx.appcompat.content.res.AppCompatResources

import java.util.Date

import org.prisanex.call.database.GroupDatabaseProviderHolder
import org.prisanex.call.logging.Log
import org.prisanex.call.network.model.CallErrorHandler
import org.prisanex.call.network.model.CallException
import org.prisanex.call.network.model.CreateMessageDTO

/**
 * Handles a single message. When isFromSync is true, the call is recorded as outgoing, and nothing
 * else happens. serverTimeDiff is passed on to convert the message timestamp to a server-based
 * time.
 */
internal class IncomingCallHandler(
    private val createMessage: CreateMessageDTO,
    private val serverTimeDiff: Long,
    private val isFromSync: Boolean,
    private val conferenceCallConfigEnabled: Boolean,
    private val processRoomId: String?,
    private val selfNumber: String
) {
    suspend fun run() {
        try {
            handleIncoming()
        } catch (e: CallException) {
            // A call that could not be set up is reported to the user as missed
            createMessage.caller?.let { caller ->
                CallManager.callNotificationProvider.notifyMissedCall(
                    caller,
                    createMessage.isVideo ?: false,
                    createMessage.isConference ?: false
                )
            }
            Log.e(CallManager.TAG,  "[CALL] Failed to handle incoming call", e)
        } catch (e: Exception) {
            Log.e(CallManager.TAG, "[CALL] Unexpected error handling incoming call", e)
        } finally {
            // The finally block runs on success and on any caught failure. Without it, the room id
            // would stay in processingRoomIds after an error.
            processRoomId?.let { CallManager.processingRoomIds.remove(processRoomId) }
        }
    }

    private suspend fun handleIncoming() {
        val now = Date()
        val id = CallManager.randomNumber()
        // A missing timestamp becomes 0, so the expiry check below always marks the call expired.
        // Example: a converted timestamp of 1,000,000 ms checked at 1,100,000 ms gives 1,090,000 <
        // 1,100,000, so the call is expired.
        val timestamp = if (createMessage.timestamp != null) {
            CallManager.getCalculatedServerTimestampWithServerDiff(createMessage.timestamp ?: 0, serverTimeDiff)
        } else {
            0L
        }
        // Calls older than 90 seconds count as expired
        val expired = timestamp + 90000 < now.time
        val decryptedRoomKey =
            CallManager.encryptionProvider.getDecryptedRoomKey(CallManager.application, createMessage.e2eeKey ?: "")
        // The own number is removed before the call is stored or counted. Later uses of
        // participants, such as the sync caller at index 0, therefore refer to other people.
        createMessage.setParticipantsList(
            createMessage.participants?.filter { it != selfNumber }?.toMutableList()
        )
        Log.i(CallManager.TAG, "[CALL] Handling incoming call message, fromSync: $isFromSync, create message: $createMessage")
        // Every message is stored before the sync and expiry exits. Expiry takes precedence: the
        // call gets FAILED/EXPIRED even when it is synced. Otherwise a synced call gets
        // ENDED/ANSWERED_ELSEWHERE, and a live call gets IDLE with no reason. Each participant URL
        // is the number with ":-1" appended.
        CallManager.databaseProvider.createCall(
            callId = id,
            roomId = createMessage.roomId ?: "",
            e2eeKey = decryptedRoomKey ?: "",
            token = createMessage.token ?: "",
            host = createMessage.callServerUrl ?: "",
            callDirection = if (isFromSync) CallDirection.OUTGOING else CallDirection.INCOMING,
            initializedTime = now.time,
            isConference = createMessage.isConference ?: false,
            isVideo = createMessage.isVideo ?: false,
            participantsUrls = createMessage.participants?.map { "$it:-1" }?.toMutableList(),
            participants = createMessage.participants,
            callState = if (expired) CallState.FAILED else if (isFromSync) CallState.ENDED else CallState.IDLE,
            groupId = createMessage.groupId,
            caller = if (!isFromSync) createMessage.caller else createMessage.participants?.get(0),
            callerName = if (!isFromSync) {
                createMessage.buildCallerName()
            } else {
                val recipientResult = CallManager.recipientProvider.getRecipient(CallManager.application, createMessage.participants?.get(0))
                recipientResult?.first
            },
            reason = if (expired) CallEndOrFailReason.EXPIRED else if (isFromSync) CallEndOrFailReason.ANSWERED_ELSEWHERE else null
        )
        // A synced message only leaves a record; no notification is shown and no room is opened.
        if (isFromSync) {
            return
        }
        // An expired live call is reported as missed and not joined.
        if (expired) {
            createMessage.caller?.let { caller ->
                CallManager.callNotificationProvider.notifyMissedCall(
                    caller,
                    createMessage.isVideo ?: false,
                    createMessage.isConference ?: false
                )
            }
            Log.i(CallManager.TAG, "[CALL] Expired call handled successfully. Room id: ${createMessage.roomId}")
            return
        }
        // Validation and the active-call check must run before the !! reads of roomId, token and
        // callServerUrl below. Any exception thrown here reaches run's handlers.
        CallErrorHandler.validateIncomingCallMessage(createMessage)
        CallErrorHandler.checkActiveCall()
        val roomId = createMessage.roomId!!
        val isConference = createMessage.isConference ?: false
        val isVideo = createMessage.isVideo ?: false
        val caller = createMessage.buildCallerName()
        val callerId = createMessage.caller
        // Duplicate numbers are counted once. The count is null when the message has no
        // participant list.
        val participants = createMessage.participants?.distinct()?.size
        val token = createMessage.token!!
        val callServerUrl = createMessage.callServerUrl!!
        // Conference and group calls show the group icon, one-to-one calls the caller's picture
        var imageBitmap: Bitmap? = if (createMessage.isConference == true || !createMessage.groupId.isNullOrEmpty()) {
            buildGroupBitmap()
        } else {
            val recipientResult = CallManager.recipientProvider.getRecipient(CallManager.application, callerId)
            recipientResult?.second
        }

        Log.i(
            CallManager.TAG,
            "[CALL] Incoming call: roomId=$roomId, caller=$caller, isConference=$isConference, isVideo=$isVideo, callServerUrl=$callServerUrl, groupId=${createMessage.groupId}"
        )
        // A title and image from the group database, when present, override the picture chosen
        // above. A null provider leaves the title null and keeps that picture.
        var groupTitle: String? = null
        if (createMessage.groupId != null) {
            val pair = GroupDatabaseProviderHolder.provider?.getGroupTitleAndImage(createMessage.groupId!!)
            groupTitle = pair?.first
            pair?.second?.let { imageBitmap = it }
        }
        ActiveCallRoom.initialize(
            id = id,
            roomId = roomId,
            direction = CallDirection.INCOMING,
            isConference = isConference,
            isVideo = isVideo,
            caller = caller,
            callerId = callerId,
            callerProfileBitmap = imageBitmap,
            participants = participants,
            key = decryptedRoomKey,
            token = token,
            callServerUrl = callServerUrl,
            timestamp = now,
            databaseProvider = CallManager.databaseProvider,
            groupId = createMessage.groupId,
            groupTitle = groupTitle,
            callPreferencesProvider = CallManager.callPreferencesProvider,
            config = conferenceCallConfigEnabled
        )
        // isAccepted is false because the user has not answered the call yet.
        ActiveCallRoom.connectToRoom(CallManager.application, isAccepted = false)
        Log.i(CallManager.TAG, "[CALL] Incoming call handled successfully. Room id: $roomId")
    }

    /**
     * Returns null when the drawable cannot be loaded. Example: at density 2 the padding is 100
     * px, so a 48×48 icon gives a 248×248 bitmap with the icon drawn inside bounds 100..148.
     */
    private fun buildGroupBitmap(): Bitmap? {
        val drawable: Drawable = AppCompatResources.getDrawable(
            CallManager.application,
            R.drawable.ic_call_group
        ) ?: return null
        // The icon is drawn with a 50dp margin on every side
        val paddingDp = 50
        val density = CallManager.application.resources.displayMetrics.density
        val paddingPx = (paddingDp * density).toInt()
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth + paddingPx * 2,
            drawable.intrinsicHeight + paddingPx * 2,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(
            paddingPx,
            paddingPx,
            canvas.width - paddingPx,
            canvas.height - paddingPx
        )
        drawable.draw(canvas)
        return bitmap
    }
}
