/*
 * Downloads the image for the first link preview of an outgoing message and stores it as the data
 * for an existing placeholder attachment. onRun loads the attachment row and stops early if it is
 * missing, no longer in progress, or not allowed to auto-download. Otherwise it looks up the
 * message and hands the preview to retrieveAttachment, which calls fetchThumbnail. fetchThumbnail
 * fetches the URL on a background executor, decodes the bytes, and converts the bitmap through
 * bitmapToAttachment; its callback inserts the result and rewrites the message's preview list.
 * serialize and Factory persist and restore the job's four fields under matching keys.
 */
package org.velreno.securesms.jobs

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import java.io.ByteArrayOutputStream
import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request

import org.velreno.securesms.attachments.Attachment
import org.velreno.securesms.attachments.AttachmentId
import org.velreno.securesms.attachments.UriAttachment
import org.velreno.securesms.database.AttachmentDatabase
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.NoSuchMessageException
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.linkPreview.CallRequestController
import org.velreno.securesms.linkPreview.LinkPreview
import org.velreno.securesms.linkPreview.LinkPreviewRepository
import org.velreno.securesms.logging.Log
import org.velreno.securesms.mms.MediaConstraints
import org.velreno.securesms.mms.MmsException
import org.velreno.securesms.providers.BlobProvider
import org.velreno.securesms.util.AttachmentUtil
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.MediaUtil
import org.velreno.securesms.util.OkHttpUtil
import org.velreno.securesms.util.concurrent.SignalExecutors
import org.whispersystems.libsignal.util.guava.Optional

/**
 * partRowId and partUniqueId together rebuild the AttachmentId of the placeholder part, and manual
 * set to true skips the auto-download permission check in onRun.
 */
class LinkPreviewAttachmentDownloadJob(
    parameters: Parameters,
    private val messageId: Long,
    private val partRowId: Long,
    private val partUniqueId: Long,
    private val manual: Boolean
) : BaseJob(parameters) {
    /**
     * Resolved lazily, so creating or restoring the job does not touch the shared client until
     * fetchThumbnail first issues a request.
     */
    val client: OkHttpClient by lazy { ApplicationDependencies.getOkHttpClient() }

    /**
     * The queue name holds both id parts, so jobs for the same attachment run one after another
     * while different attachments use separate queues; rowId 5 and uniqueId 7 give
     * "LinkPreviewAttachmentDownloadJob5-7".
     */
    constructor(messageId: Long, attachmentId: AttachmentId, manual: Boolean) : this(
        Parameters.Builder()
            .setQueue("LinkPreviewAttachmentDownloadJob" + attachmentId.rowId + "-" + attachmentId.uniqueId)
            .setMessageId(messageId)
            .addConstraint("NetworkConstraint")
            .setMaxAttempts(3)
            .build(),
        messageId,
        attachmentId.rowId,
        attachmentId.uniqueId,
        manual
    )

    /**
     * These keys must match the ones Factory.create reads, or a restored job gets wrong ids.
     */
    override fun serialize(): Data {
        return Data.Builder().putLong("message_id", messageId)
            .putLong("part_row_id", partRowId)
            .putLong("part_unique_id", partUniqueId)
            .putBoolean("part_manual", manual).build()
    }

    override fun getFactoryKey(): String {
        return "LinkPreviewAttachmentDownloadJob"
    }

    @Throws(Exception::class)
    override fun onRun() {
        val database = DatabaseFactory.getAttachmentDatabase(context)
        val attachmentId = AttachmentId(partRowId, partUniqueId)
        val attachment = database.getAttachment(attachmentId)

        if (attachment == null) {
            Log.w(TAG, "attachment no longer exists.")
            return
        }

        // An attachment that is not in progress has nothing pending, so a duplicate or late job
        // ends here without changing state.
        if (!attachment.isInProgress) {
            Log.w(TAG, "Attachment was already downloaded.")
            return
        }

        // Automatic runs that are not permitted record transfer state 2 and end without any
        // network request; manual runs never reach this branch.
        if (!manual && !AttachmentUtil.isAutoDownloadPermitted(context, attachment)) {
            Log.w(TAG, "Attachment can't be auto downloaded...")
            database.setTransferState(
                messageId,
                attachmentId,
                2
            )
            return
        }

        Log.w(TAG, "Downloading push part $attachmentId")
        // State 1 is written before the message lookup, so the failure branches below overwrite
        // it.
        database.setTransferState(messageId, attachmentId, 1)

        val mmsDatabase = DatabaseFactory.getMmsDatabase(context)
        try {
            val message = mmsDatabase.getOutgoingMessage(messageId)
            // Only the first preview is used; the null-safe chain yields null when the message or
            // its preview list is absent.
            val linkPreview = message?.linkPreviews?.firstOrNull()
            val thumbnailUrl = linkPreview?.imageUrl

            // A non-empty thumbnailUrl can only come from a non-null linkPreview, which is why the
            // !! below cannot throw.
            if (message != null && !thumbnailUrl.isNullOrEmpty()) {
                val recipient: String =
                    message.getRecipient().address.toString()
                // The download runs asynchronously inside fetchThumbnail, so onRun returns once
                // the request is queued, and errors in that work do not propagate back to the job.
                retrieveAttachment(
                    messageId,
                    attachmentId,
                    attachment,
                    linkPreview!!,
                    recipient,
                    message.sentTimeMillis
                )
            } else {
                markFailed(messageId, attachmentId)
            }
        } catch (e: MmsException) {
            // Both lookup exceptions share the same recovery.
            handleMessageLookupFailure(e, attachment, attachmentId, database)
        } catch (e: NoSuchMessageException) {
            handleMessageLookupFailure(e, attachment, attachmentId, database)
        }

        Log.w(TAG, "LinkPreviewAttachmentDownloadJob success: $messageId")
    }

    fun handleMessageLookupFailure(
        e: Exception,
        attachment: Attachment,
        attachmentId: AttachmentId,
        database: AttachmentDatabase
    ) {
        ExceptionHandlerUtil.captureException(e)
        Log.w(TAG, e)

        // If the attachment already has local data, its state is set to 0 rather than failed.
        if (attachment.dataUri != null) {
            database.setTransferState(
                messageId,
                attachmentId,
                0
            )
        } else {
            markFailed(messageId, attachmentId)
        }
    }

    /**
     * Every exception is retried, so retries stop only at the attempt limit in the job's
     * Parameters.
     */
    override fun onShouldRetry(exception: Exception): Boolean {
        Log.w(TAG, "LinkPreviewAttachmentDownloadJob retry: $messageId")
        return true
    }

    override fun onFailure() {
        Log.w(TAG, "LinkPreviewAttachmentDownloadJob failed: $messageId")
    }

    /**
     * On a malformed URL the callback runs synchronously with absent. After that it runs on the
     * executor thread. A non-successful response or missing body only calls markFailed and does
     * not invoke the callback.
     */
    fun fetchThumbnail(
        attachment: Attachment,
        imageUrl: String,
        callback: (attachment: Optional<Attachment>) -> Unit
    ) {
        // Request.Builder.url throws IllegalArgumentException for a URL OkHttp cannot parse, which
        // is caught here.
        val call = try {
            client.newCall(Request.Builder().url(imageUrl).build())
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Unusable link preview image url.", e)
            callback(Optional.absent())
            return
        }
        // The controller gets the response stream once reading starts and is cancelled on an
        // IOException.
        val controller = CallRequestController(call)

        SignalExecutors.UNBOUNDED.execute {
            try {
                call.execute()
                    .use { response ->
                        val body = response.body
                        if (!response.isSuccessful || body == null) {
                            markFailed(
                                messageId,
                                AttachmentId(partRowId, partUniqueId)
                            )
                        } else {
                            body.byteStream().use { stream ->
                                controller.setStream(stream)
                                // The read is bounded by
                                // LinkPreviewRepository.FAILSAFE_MAX_IMAGE_SIZE.
                                val data = OkHttpUtil.readAsBytes(
                                    stream,
                                    LinkPreviewRepository.FAILSAFE_MAX_IMAGE_SIZE
                                )
                                // decodeByteArray returns null for bytes it cannot decode.
                                // bitmapToAttachment then returns absent, and the callback takes
                                // its failure branch.
                                val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                                val thumbnail = bitmapToAttachment(
                                    attachment,
                                    bitmap,
                                    Bitmap.CompressFormat.JPEG,
                                    "image/jpeg"
                                )

                                // The compressed bytes are already in the blob, so the bitmap's
                                // pixel memory can be released before the callback runs.
                                bitmap?.recycle()

                                callback(thumbnail)
                            }
                        }
                    }
            } catch (e: IOException) {
                // Catches IOException from the call, the read, or the blob write in
                // bitmapToAttachment.
                markFailed(messageId, AttachmentId(partRowId, partUniqueId))
                Log.w(TAG, "Exception during link preview image retrieval.", e)
                controller.cancel()
                callback(Optional.absent())
            }
        }
    }

    /**
     * The URL is checked again because this method can be called without onRun's check.
     */
    fun retrieveAttachment(
        messageId: Long,
        attachmentId: AttachmentId,
        attachment: Attachment,
        linkPreview: LinkPreview,
        address: String,
        timestamp: Long
    ) {
        val database = DatabaseFactory.getAttachmentDatabase(context)
        val thumbnailUrl = linkPreview.imageUrl

        if (thumbnailUrl.isNullOrEmpty()) {
            markFailed(messageId, attachmentId)
            return
        }

        fetchThumbnail(
            attachment,
            thumbnailUrl
        ) { thumbnail: Optional<Attachment> ->
            if (thumbnail.isPresent) {
                try {
                    // The flag is true only for an image larger than the push image limit. With a
                    // 1,000,000-byte limit, a 1,200,000-byte JPEG passes true.
                    val inserted = database.insertAttachmentsForPlaceholder(
                        messageId,
                        attachmentId,
                        null,
                        thumbnail.get(),
                        MediaUtil.isImage(thumbnail.get()) &&
                                thumbnail.get().size > MediaConstraints.getPushMediaConstraints().getImageMaxSize(),
                        address,
                        timestamp
                    )

                    // This return exits only the callback lambda, not fetchThumbnail.
                    if (!inserted) {
                        markFailed(messageId, attachmentId)
                        return@fetchThumbnail
                    }

                    // The new thumbnail is mapped to the placeholder's id so the message update
                    // can link the preview image to the existing attachment row.
                    val preserialized: MutableMap<Attachment, AttachmentId> =
                        HashMap()
                    preserialized[thumbnail.get()] = attachmentId

                    // The original preview fields are kept, and only the thumbnail is replaced
                    // with the downloaded one.
                    val previews = listOf(
                        LinkPreview(
                            linkPreview.url,
                            linkPreview.title,
                            linkPreview.siteName,
                            linkPreview.description,
                            thumbnail,
                            linkPreview.imageUrl,
                            linkPreview.blurHash
                        )
                    )

                    DatabaseFactory.getMmsDatabase(context)
                        .updateMessageWithSharedLinkPreview(null, preserialized, previews, messageId, 0, true)
                } catch (e: MmsException) {
                    Log.w(TAG, e)
                }
            } else {
                markFailed(messageId, attachmentId)
            }
        }
    }

    /**
     * When the bitmap is null, this returns absent. Otherwise it compresses the bitmap, stores the
     * bytes as an in-memory blob and wraps that URI in a UriAttachment.
     */
    @Throws(IOException::class)
    fun bitmapToAttachment(
        source: Attachment,
        bitmap: Bitmap?,
        format: Bitmap.CompressFormat,
        contentType: String
    ): Optional<Attachment> {
        if (bitmap == null) {
            return Optional.absent()
        } else {
            val baos = ByteArrayOutputStream()
            // The quality argument of 80 is on Bitmap.compress's 0 to 100 scale.
            bitmap.compress(format, 80, baos)
            val data = baos.toByteArray()
            // The blob lives in memory for the current process session only, and the same URI
            // serves as both the data URI and the thumbnail URI below.
            val thumbnailUri: Uri = BlobProvider.getInstance()
                .forData(data)
                .withMimeType("image/jpeg")
                .createForSingleSessionInMemory()

            // Size comes from the compressed bytes and dimensions from the decoded bitmap. Name,
            // preflight id, flags, duration, preview URI and blur hash are copied from the
            // placeholder.
            return Optional.of(
                UriAttachment(
                    thumbnailUri,
                    thumbnailUri,
                    contentType,
                    0,
                    data.size.toLong(),
                    bitmap.width,
                    bitmap.height,
                    source.fileName,
                    source.fastPreflightId,
                    source.isVoiceNote,
                    source.isQuote,
                    source.duration,
                    source.previewUri,
                    source.blurHash,
                    source.isQuickVideo,
                    null,
                    false,
                    null,
                    null,
                    null
                )
            )
        }
    }

    /**
     * MmsException is logged and swallowed, so callers, including the executor thread, continue
     * after marking.
     */
    private fun markFailed(messageId: Long, attachmentId: AttachmentId) {
        try {
            DatabaseFactory.getAttachmentDatabase(context)
                .setTransferProgressFailed(attachmentId, messageId)
        } catch (mme: MmsException) {
            Log.w(TAG, mme)
        }
    }

    /**
     * Rebuilds a job from stored Data using the keys written by serialize, together with the
     * restored Parameters.
     */
    class Factory : Job.Factory<LinkPreviewAttachmentDownloadJob> {
        override fun create(
            parameters: Parameters,
            data: Data
        ): LinkPreviewAttachmentDownloadJob {
            return LinkPreviewAttachmentDownloadJob(
                parameters,
                data.getLong("message_id"),
                data.getLong("part_row_id"),
                data.getLong("part_unique_id"),
                data.getBoolean("part_manual")
            )
        }
    }

    companion object {
        /**
         * Log tag shared by every message this job writes.
         */
        private const val TAG = "LinkPreviewAttachmentDownloadJob"
    }
}
