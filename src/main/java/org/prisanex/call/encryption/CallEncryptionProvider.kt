package org.prisanex.call.encryption

import android.content.Context
import org.prisanex.call.network.model.CallCipherDTO
import org.prisanex.call.network.model.CallMessageType

/**
 * The app's encryption for the call module: call requests sealed with the signaling key the app
 * shares with the server, and room keys sealed for and opened from each participant.
 */
interface CallEncryptionProvider {

    fun encryptContentWithSignalingKey(content: String, messageType: CallMessageType): CallCipherDTO

    /** The room key sealed for [number]; empty when it cannot be sealed. */
    fun getEncryptedRoomKey(context: Context, number: String, roomKey: String): String

    /** The room key opened from what a caller sealed for this device; null when it cannot be opened. */
    fun getDecryptedRoomKey(context: Context, encryptedRoomKey: String): String?
}
