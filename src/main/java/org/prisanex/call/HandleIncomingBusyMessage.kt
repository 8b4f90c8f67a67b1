/*
 * Records an incoming call that arrived while this device was busy. It strips the local user from
 * the participant map, decrypts the room key, saves an incoming call entry through the database
 * provider and then posts a missed call notification. Any exception, including a missing room id
 * or timestamp, is logged and swallowed.
 */
package org.prisanex.call

import org.prisanex.call.CallManager.TAG
import org.prisanex.call.CallManager.application
import org.prisanex.call.CallManager.callNotificationProvider
import org.prisanex.call.CallManager.databaseProvider
import org.prisanex.call.CallManager.encryptionProvider
import org.prisanex.call.CallManager.randomNumber
import org.prisanex.call.logging.Log
import org.prisanex.call.network.model.BusyMessageDTO

internal suspend fun handleIncomingBusyMessage(busyMessageDTO: BusyMessageDTO, source: String, selfNumber: String) {
    try {
        Log.i(TAG, "[CALL] Handling incoming busy message: $busyMessageDTO")
        val randomNumber = randomNumber()
        // An entry is dropped when its key contains selfNumber anywhere, not only when the key
        // matches it exactly.
        busyMessageDTO.setParticipantList(busyMessageDTO.allParticipants
            ?.filter { !it.key.contains(selfNumber) })
        // A missing encrypted key is passed as empty, and a null result is stored as an empty room
        // key.
        val roomKey = encryptionProvider.getDecryptedRoomKey(
            context = application,
            encryptedRoomKey = busyMessageDTO.e2eeKey.orEmpty()
        ).orEmpty()
        // Participant keys are cut at the first dot, so key "a.b" with value "x" is stored as
        // "a:x". The recorded state falls back to IDLE when no call state is present.
        databaseProvider.handleBusyCall(
            randomNumber = randomNumber,
            messageRoomId = busyMessageDTO.roomId!!,
            roomKey = roomKey,
            token = busyMessageDTO.token.orEmpty(),
            callServerUrl = busyMessageDTO.callServerUrl.orEmpty(),
            callDirection = CallDirection.INCOMING,
            timestamp = busyMessageDTO.timestamp!!,
            isGroup = busyMessageDTO.isConference ?: false,
            isVideo = busyMessageDTO.isVideo ?: false,
            participants = busyMessageDTO.allParticipants?.map {
                "${it.key.split(".")[0]}:${it.value}"
            },
            lastRecordedState = ActiveCallRoom.currentState?.state ?: CallState.IDLE,
            groupName = busyMessageDTO.groupId,
            callerNumber = source,
            callerName = busyMessageDTO.buildCallerName()
        )
        callNotificationProvider.notifyMissedCall(
            callerNumber = source,
            isVideo = busyMessageDTO.isVideo ?: false,
            isGroupCall = busyMessageDTO.isConference ?: false,
        )
        Log.i(TAG, "[CALL] Busy message handled successfully. Room id: ${busyMessageDTO.roomId}, source: $source")
    } catch (t: Exception) {
        Log.e(TAG, "[CALL] Unexpected error handling busy message", t)
    }
}
