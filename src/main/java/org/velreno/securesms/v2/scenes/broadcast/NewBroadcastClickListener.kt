package org.velreno.securesms.v2.scenes.broadcast

/**
 * Taps on the new broadcast member list: the header adds participants, a member's delete icon
 * removes it.
 */
interface NewBroadcastClickListener {

    fun onBroadcastItemClick()

    fun onBroadcastDeleteItemClick(broadcastDetailModel: BroadcastDetailModel)
}
