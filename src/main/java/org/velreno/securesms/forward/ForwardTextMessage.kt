package org.velreno.securesms.forward

import org.velreno.securesms.sms.OutgoingTextMessage

/**
 * A text forwarded to a recipient, with the time it is sent.
 */
class ForwardTextMessage(
    val sentTime: Long,
    val outgoingTextMessage: OutgoingTextMessage
)
