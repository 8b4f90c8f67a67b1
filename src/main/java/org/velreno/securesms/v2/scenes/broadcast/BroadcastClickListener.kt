package org.velreno.securesms.v2.scenes.broadcast

/**
 * Taps on the broadcast list: a list opens its details, its delete icon removes it.
 */
interface BroadcastClickListener {

    fun onBroadcastItemClick(broadcastListModel: BroadcastListModel)

    fun onBroadcastDeleteClick(broadcastListModel: BroadcastListModel)
}
