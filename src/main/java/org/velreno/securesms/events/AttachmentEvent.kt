/*
 * Nests attachment events under AppEvent. One marks whether an attachment's download was
 * cancelled, and the other pairs its progress with a total.
 */
package org.velreno.securesms.events

import org.velreno.securesms.attachments.Attachment

sealed class AttachmentEvent : AppEvent() {
    data class DownloadCancelEvent(
        val attachment: Attachment,
        val isCancel: Boolean
    ) : AttachmentEvent()

    data class PartProgressEvent(
        val attachment: Attachment,
        val total: Long,
        val progress: Long
    ) : AttachmentEvent()
}
