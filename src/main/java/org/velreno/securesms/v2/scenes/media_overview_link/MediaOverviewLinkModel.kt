/*
 * Holds one link entry with two comparisons: identity by message id, and content by every field.
 */
package org.velreno.securesms.v2.scenes.media_overview_link

import org.velreno.securesms.attachments.Attachment
import org.velreno.securesms.recipients.Recipient

data class MediaOverviewLinkModel(
    val messageId: Long,
    val attachment: Attachment?,
    val recipient: Recipient,
    val url: String,
    val title: String?,
    val description: String?,
    val site: String?,
    val outgoing: Boolean,
    val isLinkPreview: Boolean,
    val serverTimestamp: Long?,
    val date: Long,
    val relativeDate: String?,
    val isForward: Boolean,
    val forwardOwner: String?,
    var selected: Boolean = false
) {

    /**
     * Matches on messageId alone, so entries that differ only in title still count as one item.
     */
    fun areItemsTheSame(item: MediaOverviewLinkModel): Boolean {
        return messageId == item.messageId
    }

    /**
     * Data-class equality includes the mutable selected flag, so toggling it changes the content.
     */
    fun areContentsTheSame(item: MediaOverviewLinkModel): Boolean = this == item
}
