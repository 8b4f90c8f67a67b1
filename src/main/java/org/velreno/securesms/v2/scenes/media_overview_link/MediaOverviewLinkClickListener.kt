package org.velreno.securesms.v2.scenes.media_overview_link

/**
 * A tap or a long press on a link row of the media overview (the screen opens or selects it).
 */
interface MediaOverviewLinkClickListener {
    fun onItemClick(item: MediaOverviewLinkModel)
    fun onItemLongClick(item: MediaOverviewLinkModel)
}
