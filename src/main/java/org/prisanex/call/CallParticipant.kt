package org.prisanex.call

import android.graphics.Bitmap
import io.livekit.android.room.participant.Participant

/**
 * A LiveKit participant of the call with the contact it belongs to: number, name, avatar and
 * colour. isSecondDevice marks the account's second device (identity "number.2").
 */
data class CallParticipant(
    val participant: Participant,
    val number: String,
    val name: String,
    val participantAvatar: Bitmap?,
    val participantColor: Int,
    val isSecondDevice: Boolean = false
) {
    /** Whether this participant shows video: a camera or a screen share that is on. */
    val isVideoEnabled: Boolean
        get() = participant.isCameraEnabled || participant.isScreenShareEnabled
}
