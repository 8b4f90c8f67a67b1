package org.velreno.securesms.v2.reactions.received_reactions

import org.velreno.securesms.recipients.Recipient

/**
 * One received reaction: who reacted, with which emoji (in its canonical form) and when it arrived.
 */
data class ReceivedReactionDetailModel(
    val recipient: Recipient,
    val emoji: String,
    val dateReceived: Long
)
