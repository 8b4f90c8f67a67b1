package org.velreno.securesms.forward

import org.velreno.securesms.mms.OutgoingMediaMessage

/**
 * One forward to store and send: a stored media message forwarded again, a new media message, or
 * a text. messageId is -1 until the forward is stored.
 */
class ForwardSendMessage(
    var messageId: Long,
    val owner: String,
    var threadId: Long,
    val forwardMediaMessage: ForwardMediaMessage?,
    val outgoingMediaMessage: OutgoingMediaMessage?,
    val forwardTextMessage: ForwardTextMessage?
)
