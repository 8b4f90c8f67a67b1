package org.velreno.securesms.v2.scenes.broadcast

/**
 * One stored broadcast list: its id, its members as comma-separated serialized addresses, and
 * its title.
 */
data class BroadcastListModel(
    val broadcastId: String,
    val members: String,
    val title: String?
) {

    fun areItemsTheSame(newItem: BroadcastListModel): Boolean = newItem.broadcastId == broadcastId

    fun areContentsTheSame(newItem: BroadcastListModel): Boolean = newItem == this
}
