package org.velreno.securesms.attachments

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.whispersystems.signalservice.api.SignalServiceAccountManager
import org.whispersystems.signalservice.internal.push.AttachmentBucket
import org.whispersystems.signalservice.internal.push.AttachmentChunksPresignedUrls
import org.whispersystems.signalservice.internal.push.AttachmentRequestWithPresignedUrlDTO
import org.whispersystems.signalservice.internal.push.BackupRegisterDTO

/**
 * Transfer engine for backup chunks stored in MinIO via presigned URLs.
 *
 * Upload: request one presigned PUT URL per chunk index, PUT each chunk body to its URL, then
 * register the backup entry. Download: fetch the chunk list and declared size, then stream each
 * chunk in order into one destination file.
 *
 * This engine knows nothing about what is being uploaded/downloaded. Callers own the business
 * logic: what gets packed into a backup, how ids/hashes are computed, key material, scheduling,
 * progress, and all UI.
 *
 * Never log URLs or presigned query strings — they grant direct MinIO access.
 */
object BackupChunkTransfer {
    @JvmField
    val BUCKET_ID = AttachmentBucket.BACKUP.id

    /**
     * Get presigned MinIO URLs for uploading (PUT) or downloading (GET) backup chunks.
     *
     * Returns the chunk→URL map. Entries without a chunk id or URL are skipped; an empty map is
     * returned if the server sends no URLs.
     */
    @Throws(Exception::class)
    fun presignedUrls(
        backupId: String,
        chunkIds: List<Long>,
        method: String,
        backupSize: Long
    ): Map<Long, String> {
        val result = ApplicationDependencies.getSignalServiceAccountManager()
            .getAttachmentPresignedUrlInfo(
                AttachmentRequestWithPresignedUrlDTO(backupSize, backupId, chunkIds, method, BUCKET_ID)
            )

        val pairs = result?.fileServerURL.orEmpty()
            .mapNotNull { entry ->
                val chunkId = entry.chunkId ?: return@mapNotNull null
                val url = entry.fileServerURL ?: return@mapNotNull null
                if (url.isEmpty()) null else (chunkId to url)
            }

        return pairs.toMap()
    }

    /**
     * Upload [backupSize] bytes from [inputStream] in [chunkSize] chunks, PUT each chunk to its
     * presigned URL, then register the backup entry so restores can find it.
     *
     * [shouldContinue] is checked before each chunk PUT and before the register call. When it
     * returns `false` the upload stops and the register call is never made; chunks already sent
     * are left as they are.
     *
     * Returns `false` on an invalid size, a failed chunk upload, an abandoned upload or a failed
     * register call. Throws [IOException] if [inputStream] ends before [backupSize] bytes.
     *
     * @param backupId unique ID for this backup.
     * @param inputStream the backup data.
     * @param backupSize total size in bytes of the backup.
     * @param chunkSize chunk size in bytes.
     * @param hash hash of the backup data, sent with the register call.
     * @param shouldContinue returns `false` to abort without registering (pause/cancel support).
     */
    @JvmOverloads
    @Throws(Exception::class)
    fun uploadAndRegister(
        backupId: String,
        inputStream: InputStream,
        backupSize: Long,
        chunkSize: Long,
        hash: String,
        shouldContinue: () -> Boolean = { true }
    ): Boolean {
        if (backupSize <= 0 || chunkSize <= 0) {
            Log.w(TAG, "Invalid backup size=$backupSize chunkSize=$chunkSize")
            return false
        }
        val totalChunks = ((backupSize + chunkSize - 1) / chunkSize).toInt()
        Log.i(TAG, "Backup upload starting: id=$backupId size=$backupSize chunkCount=$totalChunks")

        val chunkIds = (0 until totalChunks).map { it.toLong() }
        val presigned = presignedUrls(backupId, chunkIds, "PUT", backupSize)

        val bufferedInput = (inputStream as? BufferedInputStream)
            ?: inputStream.buffered()

        bufferedInput.use { input ->
            for (chunkId in chunkIds) {
                if (!shouldContinue()) {
                    Log.w(TAG, "Backup upload abandoned before chunk $chunkId (register not sent)")
                    return false
                }

                // Only the final chunk is shorter than chunkSize; readExactly throws if [inputStream]
                // ends before the expected byte count arrives.
                val expectedSize = minOf(chunkSize, backupSize - chunkId * chunkSize)
                val chunkBytes = readExactly(input, expectedSize.toInt())

                val uploadUrl = presigned[chunkId]
                val ok = putChunk(backupId, chunkId, chunkBytes, uploadUrl, backupSize)
                if (!ok) {
                    Log.w(TAG, "Chunk $chunkId upload failed; aborting (register not sent)")
                    return false
                }
            }
        }

        // One last checkpoint after the final chunk lands — covers the case where the user
        // pauses during the last chunk's send.
        if (!shouldContinue()) {
            Log.w(TAG, "Backup upload abandoned before register")
            return false
        }

        // A failed register call is reported as `false`, like every other failure here.
        return try {
            ApplicationDependencies.getSignalServiceAccountManager().registerBackup(
                BackupRegisterDTO(backupId, totalChunks, hash, backupSize)
            )

            Log.i(TAG, "Backup registered: id=$backupId chunkCount=$totalChunks size=$backupSize")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Backup register failed: id=$backupId chunkCount=$totalChunks", e)
            false
        }
    }

    /**
     * Download a backup and write it into [destination], a [File] the caller owns.
     *
     * Makes at most two attempts, fetching a fresh chunk list for each; only an [IOException]
     * while writing [destination] or streaming a chunk leads to the second attempt. Returns
     * `true` once every chunk was written and, if the server declared a size, the file length
     * matches it. A failed attempt deletes [destination]. The bytes are written exactly as the
     * server sent them; decryption is the caller's job.
     *
     * Each chunk is streamed from the HTTP response straight into [destination] through an 8 KB
     * `BufferedOutputStream`, so no chunk is held in memory as a whole.
     *
     * @param number passed through to the chunk list request.
     * @param destination caller-owned file for the downloaded backup; must be writable.
     */
    @Throws(IOException::class)
    fun download(
        accountManager: SignalServiceAccountManager,
        hash: String,
        backupSize: Long,
        number: String,
        destination: File
    ): Boolean {
        var attempt = 0
        while (attempt < 2) {
            val plan = fetchDownloadChunks(accountManager, hash, backupSize, number)
            if (plan == null || plan.chunks.isEmpty()) {
                Log.w(TAG, "Backup download URL list empty")
                break
            }
            attempt++
            Log.i(TAG, "Backup download attempt $attempt: chunks=${plan.chunks.size} expectedSize=${plan.expectedSize}")

            var ok = false
            var retry = false
            try {
                try {
                    BufferedOutputStream(FileOutputStream(destination), 8192).use { output ->
                        var allChunks = true
                        for (chunk in plan.chunks) {
                            val url = chunk.fileServerURL
                            val chunkId = chunk.chunkId
                            if (url == null || chunkId == null ||
                                !streamChunkTo(accountManager, url, chunkId, hash, backupSize, number, output)
                            ) {
                                Log.w(TAG, "Chunk ${chunkId ?: "?"} download failed")
                                allChunks = false
                                break
                            }
                        }
                        if (allChunks) {
                            output.flush()
                            ok = true
                        }
                    }
                } catch (e: IOException) {
                    Log.w(TAG, "Backup download interrupted mid-stream (attempt $attempt)", e)
                    retry = true
                }

                if (ok) {
                    // Byte-count check only: catches a truncated or padded download.
                    val expectedSize = plan.expectedSize
                    if (expectedSize != null && destination.length() != expectedSize) {
                        Log.w(TAG, "Backup size mismatch: expected=$expectedSize actual=${destination.length()}")
                        ok = false
                    }
                }
            } catch (e: Throwable) {
                if (!ok) destination.delete()
                throw e
            }

            if (!ok) {
                destination.delete()
            }
            if (ok) {
                Log.i(TAG, "Backup download complete: ${destination.length()} bytes in ${plan.chunks.size} chunk(s)")
                return true
            }
            if (!retry) {
                return false
            }
        }
        return false
    }

    /**
     * Fetch the backup's declared size and chunk list. Returns null if the list is missing or
     * empty, has an entry without chunk id or URL, or its chunk ids don't form the sequence
     * 0..n-1. The returned chunks are sorted by chunk id.
     */
    @Throws(IOException::class)
    fun fetchDownloadChunks(
        manager: SignalServiceAccountManager,
        hash: String,
        backupSize: Long,
        number: String
    ): DownloadPlan? {
        val result = manager.getBackupDownloadUrls(hash, backupSize, number)
        val chunks = result?.chunks
        if (chunks.isNullOrEmpty()) {
            return null
        }
        if (chunks.any { it.chunkId == null || it.fileServerURL.isNullOrEmpty() }) {
            Log.w(TAG, "Backup download: malformed chunk entry (chunkId/URL missing)")
            return null
        }

        val sorted = chunks.sortedBy { it.chunkId }
        sorted.forEachIndexed { index, chunk ->
            if (chunk.chunkId != index.toLong()) {
                Log.w(TAG, "Backup download: gap in chunk sequence (index=$index chunkId=${chunk.chunkId})")
                return null
            }
        }

        return DownloadPlan(result?.size?.toLongOrNull(), sorted)
    }

    /**
     * Upload a single chunk (raw bytes) to its presigned URL via HTTP PUT.
     *
     * Without [presignedUrl], a URL is requested via [presignedUrls] first. Returns true on
     * success (HTTP 2xx). If the URL has expired, a fresh one is requested once and the PUT
     * retried. Any other failure returns false.
     *
     * @param backupId unique backup identifier (for re-requesting a URL).
     * @param chunkIndex the zero-based index of this chunk.
     * @param bytes the raw chunk bytes to upload.
     * @param presignedUrl presigned PUT URL, or null to request one.
     * @param backupSize total backup size (needed for any re-request).
     */
    @Throws(Exception::class)
    fun putChunk(
        backupId: String,
        chunkIndex: Long,
        bytes: ByteArray,
        presignedUrl: String?,
        backupSize: Long
    ): Boolean {
        var urlToUse = presignedUrl
            ?: presignedUrls(backupId, listOf(chunkIndex), "PUT", backupSize)[chunkIndex]
            ?: return false

        // Retry once on expired presigned URL.
        repeat(2) { attempt ->
            val request = Request.Builder()
                .url(urlToUse)
                .put(bytes.toRequestBody())
                .build()

            MinIOHttp.client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    return true
                }

                if (!MinIOHttp.isExpiredUrl(response) || attempt == 1) {
                    Log.w(TAG, "Chunk $chunkIndex PUT failed: ${response.code}")
                    return false
                }

                // Expired URL on first attempt; re-request a fresh one and retry.
                val freshUrls = presignedUrls(backupId, listOf(chunkIndex), "PUT", backupSize)
                urlToUse = freshUrls[chunkIndex] ?: return false
            }
        }

        return false
    }

    /**
     * Stream a single chunk's bytes from its presigned download URL into [stream] without
     * buffering the whole chunk in memory. If the URL has expired, the chunk list is fetched
     * again once via [fetchDownloadChunks] and this chunk's new URL, matched by [chunkId], is
     * used.
     *
     * Returns true on success (HTTP 2xx with a body), false on any other response. Read and
     * write errors propagate to the caller.
     */
    @Throws(IOException::class)
    fun streamChunkTo(
        manager: SignalServiceAccountManager,
        fileServerUrl: String,
        chunkId: Long,
        hash: String,
        backupSize: Long,
        number: String,
        stream: OutputStream
    ): Boolean {
        var urlToUse = fileServerUrl

        repeat(2) { attempt ->
            val request = Request.Builder()
                .url(urlToUse)
                .get()
                .build()

            MinIOHttp.client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val body = response.body ?: return false
                    body.byteStream().use { input -> input.copyTo(stream) }
                    return true
                }

                if (!MinIOHttp.isExpiredUrl(response) || attempt == 1) {
                    Log.w(TAG, "Chunk $chunkId GET failed: ${response.code}")
                    return false
                }

                // Expired URL on first attempt; re-fetch the chunk list and swap in this chunk's new URL.
                val refreshed = fetchDownloadChunks(manager, hash, backupSize, number)
                urlToUse = refreshed?.chunks?.firstOrNull { it.chunkId == chunkId }?.fileServerURL
                    ?: return false
            }
        }

        return false
    }

    /**
     * Read exactly [size] bytes from [input] into a new array, looping over partial reads.
     * Throws [IOException] if [input] ends before [size] bytes have arrived.
     */
    @Throws(IOException::class)
    fun readExactly(input: InputStream, size: Int): ByteArray {
        val buffer = ByteArray(size)
        var offset = 0
        while (offset < size) {
            val read = input.read(buffer, offset, size - offset)
            if (read < 0) break
            offset += read
        }
        if (offset != size) {
            throw IOException("Expected $size bytes but could not read them (read=$offset)")
        }
        return buffer
    }

    private const val TAG = "BackupChunkTransfer"

    /**
     * What [fetchDownloadChunks] returns: the backup's declared total byte size, if any, plus the
     * chunk entries sorted by chunk id.
     */
    data class DownloadPlan(
        val expectedSize: Long?,
        val chunks: List<AttachmentChunksPresignedUrls>
    )
}
