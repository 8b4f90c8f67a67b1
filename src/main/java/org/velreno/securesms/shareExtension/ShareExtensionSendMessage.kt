package org.velreno.securesms.shareExtension

import org.velreno.securesms.mms.OutgoingMediaMessage
import org.velreno.securesms.sms.OutgoingTextMessage
import org.whispersystems.libsignal.util.Pair

/**
 * One message shared into the app from another app: a media message, or a text with its send
 * time. threadId is -1 until the recipient's thread is found; messageId is -1 until it is stored.
 * isFirst marks the message to the first recipient, whose attachments the others refer to.
 */
class ShareExtensionSendMessage(
    var messageId: Long,
    var threadId: Long,
    private val shareExtensionText: Pair<OutgoingTextMessage, Long>?,
    val outgoingMediaMessage: OutgoingMediaMessage?,
    val isFirst: Boolean
) {
    val isMediaMessage: Boolean get() = outgoingMediaMessage != null

    val shareExtensionTextMessage: OutgoingTextMessage get() = shareExtensionText!!.first()

    val shareExtensionTextMessageSendTime: Long get() = shareExtensionText!!.second()
}
