/*
 * Requests a presigned PUT URL for the sync-backup bucket from the account manager and uploads a
 * whole stream to it with the shared MinIO client. Upload buffers the stream first, then asks for
 * a new URL on each attempt. It retries only when the first response is a 403 that looks expired.
 */
package org.velreno.securesms.attachments

import java.io.IOException
import java.io.InputStream
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.whispersystems.signalservice.internal.push.AttachmentBucket
import org.whispersystems.signalservice.internal.push.AttachmentRequestWithPresignedUrlDTO

/**
 * Uploads a sync backup to MinIO via a fresh presigned PUT URL.
 *
 * Reads the whole body into memory before uploading.
 */
object SyncBackupTransfer {

    val BUCKET_ID: Int = AttachmentBucket.SYNCBACKUP.id

    /**
     * Returns null when the server gives no presign info or no URL list, or when every entry's URL
     * is null or empty.
     */
    fun freshPresignedUrl(attachmentId: String?, attachmentSize: Long): String? {
        val dto = AttachmentRequestWithPresignedUrlDTO().apply {
            this.attachmentId = attachmentId
            this.bucketID = BUCKET_ID
            this.httpMethod = "PUT"
            this.attachmentSize = attachmentSize
        }
        val presigned = ApplicationDependencies.getSignalServiceAccountManager()
            .getAttachmentPresignedUrlInfo(dto) ?: return null
        // Take the first entry with a non-empty URL.
        val urls = presigned.fileServerURL ?: return null
        return urls.firstOrNull { !it.fileServerURL.isNullOrEmpty() }?.fileServerURL
    }

    @Throws(IOException::class)
    fun upload(attachmentId: String, stream: InputStream, attachmentSize: Long): Boolean {
        // use closes the stream even if reading fails, and the buffered bytes are reused for both
        // attempts.
        val bytes = stream.use { it.readBytes() }

        // On a 403 that looks like an expired URL, fetch one fresh URL and retry once.
        repeat(2) { attempt ->
            val url = freshPresignedUrl(attachmentId, attachmentSize) ?: return false
            val req = Request.Builder()
                .url(url)
                .put(bytes.toRequestBody())
                .build()
            MinIOHttp.client.newCall(req).execute().use { resp ->
                if (resp.isSuccessful) return true
                // Example: attempt 0 gets a 403 whose body mentions expired, so it logs and loops.
                // Attempt 1 then fails on any non-success status, including another expired 403.
                if (!MinIOHttp.isExpiredUrl(resp) || attempt == 1) {
                    Log.w(TAG, "Sync backup upload failed: ${resp.code}")
                    return false
                }
                Log.w(TAG, "Presigned PUT URL expired (403), retrying with fresh URL")
            }
        }
        return false
    }

    private const val TAG = "SyncBackupTransfer"
}
