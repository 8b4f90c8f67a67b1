/*
 * Compresses an outgoing image attachment before it is uploaded: an image larger than the send
 * limits is scaled down and recompressed in place. Videos (no transcoder runs here) and GIFs are
 * sent as stored. Its data carries "manual" and "is_video", which AttachmentCompressionPriority
 * reads to choose which pending compression runs next.
 */
package org.velreno.securesms.jobs

import java.io.ByteArrayInputStream
import java.util.concurrent.TimeUnit
import org.velreno.securesms.attachments.AttachmentId
import org.velreno.securesms.attachments.DatabaseAttachment
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.BitmapDecodingException
import org.velreno.securesms.util.ImageCompressionUtil
import org.velreno.securesms.util.MediaUtil

/**
 * The constructor arguments are written by serialize and rebuilt by Factory from the same keys, so
 * a key renamed in one must change in the other.
 */
class AttachmentCompressionJob private constructor(
    parameters: Parameters,
    private val attachmentId: AttachmentId,
    private val messageId: Long,
    private val manual: Boolean,
    private val isVideo: Boolean
) : BaseJob(parameters) {

    override fun serialize(): Data = Data.Builder()
        .putLong(KEY_ROW_ID, attachmentId.rowId)
        .putLong(KEY_UNIQUE_ID, attachmentId.uniqueId)
        .putLong(KEY_MESSAGE_ID, messageId)
        .putBoolean(KEY_MANUAL, manual)
        .putBoolean(KEY_IS_VIDEO, isVideo)
        .build()

    override fun getFactoryKey(): String = KEY

    override fun onRun() {
        val database = DatabaseFactory.getAttachmentDatabase(context)
        // A deleted attachment, or one without stored data, ends the job quietly with nothing
        // changed.
        val attachment = database.getAttachment(attachmentId) ?: return
        val uri = attachment.dataUri ?: return
        // Only still images other than GIFs get past this check; a video or an image/gif, for
        // example, returns here untouched.
        if (isVideo || !MediaUtil.isImageType(attachment.contentType) || MediaUtil.isGif(attachment.contentType)) return
        // MAX_IMAGE_SIZE is 1024 * 1024 = 1,048,576 bytes: a 900,000-byte JPEG returns here, while
        // a 3,000,000-byte one goes on to be compressed.
        if (attachment.size <= MAX_IMAGE_SIZE) return

        try {
            // Compression uses MAX_IMAGE_DIMENSION 1600 and quality 70. The result's bytes replace
            // the attachment's data under the same message and attachment id.
            val result = ImageCompressionUtil.compress(context, attachment.contentType, uri, MAX_IMAGE_DIMENSION, IMAGE_QUALITY)
            database.insertAttachmentData(messageId, attachmentId, ByteArrayInputStream(result.data))
        } catch (e: BitmapDecodingException) {
            Log.w(TAG, "Sending $attachmentId as stored", e)
        }
    }

    /**
     * No retries: with setMaxAttempts(1) and this returning false, a thrown exception ends the job
     * at once, and onFailure changes nothing.
     */
    override fun onShouldRetry(e: Exception): Boolean = false

    override fun onFailure() {}

    class Factory : Job.Factory<AttachmentCompressionJob> {
        /**
         * getBooleanOrDefault lets data without "manual" or "is_video" rebuild the job with both
         * false.
         */
        override fun create(parameters: Parameters, data: Data): AttachmentCompressionJob =
            AttachmentCompressionJob(parameters, AttachmentId(data.getLong(KEY_ROW_ID), data.getLong(KEY_UNIQUE_ID)), data.getLong(KEY_MESSAGE_ID),
                                     data.getBooleanOrDefault(KEY_MANUAL, false), data.getBooleanOrDefault(KEY_IS_VIDEO, false))
    }

    companion object {
        /**
         * Returned by getFactoryKey and stored as the job's factory key, so it must stay the same
         * for saved jobs to be rebuilt.
         */
        const val KEY = "AttachmentCompressionJob"
        private const val TAG = "AttachmentCompressionJob"
        private const val KEY_ROW_ID = "row_id"
        private const val KEY_UNIQUE_ID = "unique_id"
        private const val KEY_MESSAGE_ID = "message_id"
        private const val KEY_MANUAL = "manual"
        private const val KEY_IS_VIDEO = "is_video"
        private const val MAX_IMAGE_SIZE = 1024 * 1024L
        private const val MAX_IMAGE_DIMENSION = 1600
        private const val IMAGE_QUALITY = 70

        /** One queue per message, so a message's attachments are compressed in turn. */
        @JvmStatic
        fun fromAttachment(attachment: DatabaseAttachment, messageId: Long, isEncrypted: Boolean, manual: Boolean, isVideo: Boolean,
                           address: String, expiresIn: Long, isRetry: Boolean): AttachmentCompressionJob =
            AttachmentCompressionJob(Parameters.Builder()
                                         .setQueue("AttachmentCompressionJob$messageId")
                                         .setLifespan(TimeUnit.DAYS.toMillis(1))
                                         .setMaxAttempts(1)
                                         .build(),
                                     attachment.attachmentId, messageId, manual, isVideo)
    }
}
