package org.velreno.securesms.v2.reactions.received_reactions

/**
 * One tab of the received-reactions sheet: an emoji (null for the tab of all reactions) and the
 * reactions it holds.
 */
data class ReceivedReactionModel(
    val displayEmoji: String?,
    val reactionDetailList: List<ReceivedReactionDetailModel>
)
