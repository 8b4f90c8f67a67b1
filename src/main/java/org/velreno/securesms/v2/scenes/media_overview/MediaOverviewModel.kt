package org.velreno.securesms.v2.scenes.media_overview

import org.velreno.securesms.attachments.DatabaseAttachment
import org.velreno.securesms.database.Address

/**
 * One attachment of a thread as the media overview lists it: the attachment, who sent it and
 * when (relativeDate is the day it falls under, such as "Today"), and whether it is selected.
 */
data class MediaOverviewModel(
    val attachment: DatabaseAttachment?,
    val address: Address?,
    val date: Long,
    val outgoing: Boolean,
    val messageId: Long,
    val forwardOwner: String?,
    val isLinkPreview: Boolean,
    val displayName: String?,
    val relativeDate: String,
    var selected: Boolean = false
) {
    fun areItemsTheSame(item: MediaOverviewModel): Boolean = messageId == item.messageId && attachment == item.attachment

    fun areContentsTheSame(item: MediaOverviewModel): Boolean = this == item
}
