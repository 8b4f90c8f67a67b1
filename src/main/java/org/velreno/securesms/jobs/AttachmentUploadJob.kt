/*
 * Uploads one stored attachment to the attachment store in chunks (UploadChunkManager over
 * presigned urls), sealed with a fresh key; the attachment then holds its server id and key, which
 * the send job puts in the message's attachment pointer.
 */
package org.velreno.securesms.jobs

import java.io.IOException
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import org.velreno.securesms.attachments.AttachmentId
import org.velreno.securesms.attachments.ChunkedEncryptionService
import org.velreno.securesms.attachments.UploadChunkManager
import org.velreno.securesms.database.AttachmentDatabase
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.Base64
import org.velreno.securesms.util.Util

class AttachmentUploadJob private constructor(
    parameters: Parameters,
    private val attachmentId: AttachmentId,
    private val address: String,
    private val expiresIn: Long,
    private val messageId: Long,
    private val manual: Boolean
) : BaseJob(parameters) {

    /**
     * Unlike the download job, no queue is set here. The job waits for the NetworkConstraint,
     * lives one day and tries three times.
     */
    constructor(attachmentId: AttachmentId, address: String, expiresIn: Long, messageId: Long, manual: Boolean) :
        this(Parameters.Builder()
                 .addConstraint("NetworkConstraint")
                 .setLifespan(TimeUnit.DAYS.toMillis(1))
                 .setMaxAttempts(3)
                 .setMessageId(messageId)
                 .build(),
             attachmentId, address, expiresIn, messageId, manual)

    /**
     * These keys must match the ones Factory reads. A missing address comes back as an empty
     * string.
     */
    override fun serialize(): Data = Data.Builder()
        .putLong(KEY_ROW_ID, attachmentId.rowId)
        .putLong(KEY_UNIQUE_ID, attachmentId.uniqueId)
        .putString(KEY_ADDRESS, address)
        .putLong(KEY_EXPIRES_IN, expiresIn)
        .putLong(KEY_MESSAGE_ID, messageId)
        .putBoolean(KEY_MANUAL, manual)
        .build()

    override fun getFactoryKey(): String = KEY

    override fun onRun() {
        val database = DatabaseFactory.getAttachmentDatabase(context)
        // A missing attachment throws IOException, so, unlike in the download job, it is retried
        // up to the attempt limit.
        val attachment = database.getAttachment(attachmentId) ?: throw IOException("No attachment $attachmentId")
        // An attachment that is already done and has a location was uploaded before; returning
        // keeps a re-run from uploading it again under a new id.
        if (attachment.transferState == AttachmentDatabase.TRANSFER_PROGRESS_DONE && attachment.location != null) return

        val chunks = DatabaseFactory.getChunkTable(context)
        // The location and chunk rows are made only when no chunk rows exist, so a retry after a
        // partial upload reuses the server id and key already chosen.
        if (chunks.getChunks(attachmentId.rowId, attachmentId.uniqueId).isEmpty()) {
            // Masking with Long.MAX_VALUE clears the sign bit, so the id is a non-negative decimal
            // string; a random -1, for example, becomes 9223372036854775807.
            val serverId = (SecureRandom().nextLong() and Long.MAX_VALUE).toString()
            // The key is 64 bytes from Util.getSecretBytes, Base64-encoded. It is stored on the
            // attachment before the chunk rows, which take the same id and key.
            val key = Base64.encodeBytes(Util.getSecretBytes(64))
            database.updateAttachmentLocation(attachmentId, serverId, key)
            chunks.insertChunks(attachmentId.rowId, attachmentId.uniqueId, serverId, key, attachment.size, ChunkedEncryptionService.CHUNK_SIZE)
        }

        database.setTransferState(messageId, attachmentId, AttachmentDatabase.TRANSFER_PROGRESS_STARTED)
        // The call blocks until the chunk manager returns, and the lambda lets it read isCanceled
        // while it works.
        UploadChunkManager().getUploadChunksBlocking(context, attachmentId.rowId, attachmentId.uniqueId) { isCanceled }

        // Chunk rows still present afterwards are taken as an unfinished upload. The IOException
        // is retried, and the next attempt skips making new rows.
        if (chunks.getChunks(attachmentId.rowId, attachmentId.uniqueId).isNotEmpty()) throw IOException("Upload of $attachmentId not finished")
        database.setTransferState(messageId, attachmentId, AttachmentDatabase.TRANSFER_PROGRESS_DONE)
    }

    /**
     * Retries only IOExceptions, and not after a cancel. Once the attempts are used up, onFailure
     * marks the transfer failed.
     */
    override fun onShouldRetry(e: Exception): Boolean = e is IOException && !isCanceled

    override fun onFailure() {
        Log.w(TAG, "Could not upload $attachmentId")
        DatabaseFactory.getAttachmentDatabase(context).setTransferState(messageId, attachmentId, AttachmentDatabase.TRANSFER_PROGRESS_FAILED)
    }

    class Factory : Job.Factory<AttachmentUploadJob> {
        override fun create(parameters: Parameters, data: Data): AttachmentUploadJob =
            AttachmentUploadJob(parameters, AttachmentId(data.getLong(KEY_ROW_ID), data.getLong(KEY_UNIQUE_ID)), data.getString(KEY_ADDRESS) ?: "",
                                data.getLong(KEY_EXPIRES_IN), data.getLong(KEY_MESSAGE_ID), data.getBoolean(KEY_MANUAL))
    }

    companion object {
        const val KEY = "AttachmentUploadJob"
        private const val TAG = "AttachmentUploadJob"
        private const val KEY_ROW_ID = "row_id"
        private const val KEY_UNIQUE_ID = "unique_id"
        private const val KEY_ADDRESS = "address"
        private const val KEY_EXPIRES_IN = "expires_in"
        private const val KEY_MESSAGE_ID = "message_id"
        private const val KEY_MANUAL = "manual"
    }
}
