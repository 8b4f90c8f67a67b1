package org.velreno.securesms.v2.scenes.media_overview_document

import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel

/**
 * A tap or a long press on a document row of the media overview (the screen opens or selects it).
 */
interface MediaOverviewDocumentClickListener {
    fun onItemClick(item: MediaOverviewModel)
    fun onItemLongClick(item: MediaOverviewModel)
}
