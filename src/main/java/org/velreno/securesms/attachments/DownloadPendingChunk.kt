/*
 * One worker of DownloadChunkManager: fetches one chunk over its presigned url into its chunk
 * file, marks it completed and tells the screens how far the attachment has come.
 */
package org.velreno.securesms.attachments

import android.content.Context
import java.util.concurrent.atomic.AtomicLong
import org.greenrobot.eventbus.EventBus
import org.velreno.securesms.database.ChunkTable
import org.velreno.securesms.events.AttachmentEvent
import org.velreno.securesms.util.Base64

suspend fun downloadPendingChunk(
    isCanceled: () -> Boolean,
    manager: DownloadChunkManager,
    chunk: ChunkDTO,
    context: Context,
    existingAttachment: DatabaseAttachment,
    chunkTable: ChunkTable,
    downloaded: AtomicLong,
    total: AtomicLong,
    attachment: Attachment,
    attachmentSize: Long
) {
    val url = chunk.fileServerUrl
    if (isCanceled() || manager.isFailed || url.isNullOrEmpty()) return

    val file = manager.getChunkFile(context, existingAttachment.attachmentId, chunk.chunkId)
    val service = ChunkedEncryptionService(Base64.decode(chunk.attachmentKey))
    val done = manager.downloadEncryptedChunkViaPresignedGet(url, chunk, chunkTable, file, service, context) { bytes ->
        downloaded.addAndGet(bytes)
    }
    if (done) {
        chunkTable.setChunkCompleted(chunk.attachmentId, chunk.chunkId)
        EventBus.getDefault().postSticky(AttachmentEvent.PartProgressEvent(attachment, attachmentSize, total.addAndGet(chunk.chunkSize)))
    }
}
