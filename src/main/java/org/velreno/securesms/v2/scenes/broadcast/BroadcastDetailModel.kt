package org.velreno.securesms.v2.scenes.broadcast

import org.velreno.securesms.recipients.Recipient

/**
 * One member of a broadcast list, with the list's id and title; in the new broadcast list also the
 * header row.
 */
data class BroadcastDetailModel(
    val broadcastId: String,
    val recipient: Recipient,
    val title: String?,
    val type: BroadcastAdapterType = BroadcastAdapterType.ITEM
) {

    fun areItemsTheSame(newItem: BroadcastDetailModel): Boolean =
        newItem.type == type && newItem.recipient == recipient

    fun areContentsTheSame(newItem: BroadcastDetailModel): Boolean = newItem == this
}
