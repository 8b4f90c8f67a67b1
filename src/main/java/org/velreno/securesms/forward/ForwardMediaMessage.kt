package org.velreno.securesms.forward

import org.velreno.securesms.recipients.Recipient

/**
 * A stored media message (oldMessageId) forwarded to a recipient, with a new body when one was
 * written.
 */
class ForwardMediaMessage(
    val oldMessageId: Long,
    val threadId: Long,
    val recipient: Recipient,
    val dateSent: Long,
    val subscriptionId: Long,
    val expiresIn: Long,
    val isLinkPreview: Boolean,
    val newBody: String?
)
