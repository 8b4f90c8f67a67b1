/*
 * Holds one emoji reaction: its author, plus sent and received times.
 */
package org.velreno.securesms.database.model

import org.velreno.securesms.database.Address

data class ReactionRecordModel(
    val emoji: String,
    val author: Address,
    val dateSent: Long,
    val dateReceived: Long
)
