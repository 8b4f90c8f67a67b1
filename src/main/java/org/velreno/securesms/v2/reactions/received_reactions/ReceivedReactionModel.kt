package org.velreno.securesms.v2.reactions.received_reactions

/**
 * One tab of the received reactions sheet: an emoji (null for the first tab, which holds every
 * reaction) and the reactions made with it.
 */
data class ReceivedReactionModel(
    val displayEmoji: String?,
    val reactionDetailList: List<ReceivedReactionDetailModel>
)
