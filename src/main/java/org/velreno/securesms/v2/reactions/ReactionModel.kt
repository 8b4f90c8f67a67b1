package org.velreno.securesms.v2.reactions

/**
 * One pill under a message: an emoji (null for the pill that sums up the rest), how many reacted
 * with it and whether the user is one of them.
 */
data class ReactionModel(
    val baseEmoji: String?,
    val displayEmoji: String?,
    val count: Int,
    val userWasSender: Boolean
)
