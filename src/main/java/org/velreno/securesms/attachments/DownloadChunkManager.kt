/*
 * Downloads an attachment as encrypted chunks from presigned URLs, decrypts each chunk into its
 * own file in app storage, and joins them into one file that is returned as a self-deleting
 * stream. Chunk state lives in ChunkTable, which is read before and after every batch, so an
 * interrupted download can resume from the rows already marked completed. downloadChunks loops:
 * fetch URLs for up to five chunks, run one worker per chunk on a shared supervisor scope, wait
 * for the batch, then re-read what is still pending. Any worker failure sets isFailed and cancels
 * all in-flight calls, and a polling coroutine also cancels the supervisor. The instance-wide
 * fields failureThreadId, isFailed, activeCalls and supervisor are shared by every chunk of one
 * download.
 */
package org.velreno.securesms.attachments

import android.content.Context
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Call
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import org.velreno.securesms.database.ChunkTable
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.events.AttachmentEvent
import org.velreno.securesms.events.DownloadFailedEvent
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.MinIOTrustStoreUtil
import org.whispersystems.signalservice.internal.push.AttachmentBucket
import org.whispersystems.signalservice.internal.push.AttachmentPreSignedUrlResponseDTO
import org.whispersystems.signalservice.internal.push.AttachmentRequestWithPresignedUrlDTO
import org.whispersystems.signalservice.internal.push.exceptions.ResumableForbiddenFailureException
import org.whispersystems.signalservice.internal.push.exceptions.ResumableInternalServerFailureException
import org.whispersystems.signalservice.internal.push.exceptions.ResumableInterruptedFailureException
import org.whispersystems.signalservice.internal.push.exceptions.ResumableNotFoundFailureException
import org.whispersystems.signalservice.internal.push.exceptions.ResumableUnknownFailureException

class DownloadChunkManager {
    companion object {
        private const val TAG = "DownloadChunkManager"
    }

    /**
     * Each attachment gets its own directory under filesDir/chunks, named from the id's rowId and
     * uniqueId, and each chunk index maps to chunk_<index>.dat there. The directory is created as
     * a side effect, so the returned path can be written to at once.
     */
    internal fun getChunkFile(context: Context, id: AttachmentId, index: Int): File {
        val dir = File(context.filesDir, "chunks/${id.rowId}-${id.uniqueId}")
        if (!dir.exists()) dir.mkdirs()
        return File(dir, "chunk_$index.dat")
    }

    @Throws(IOException::class)
    private fun assembleChunksFromPersistentStorage(context: Context, id: AttachmentId, chunks: List<ChunkDTO>, destinationFile: File) {
        // The assembled data goes first to a sibling .tmp file, so the destination only appears
        // once every chunk has been written.
        val tempFile = File(destinationFile.parent, "${destinationFile.name}.tmp")

        try {
            RandomAccessFile(tempFile, "rw").use { raf ->
                var standardChunkSize: Long? = null

                // Sorting by chunkId makes the first non-empty chunk the lowest-indexed one, and
                // its size becomes the stride for all offsets. For example, if chunk 0 holds
                // 1,048,576 bytes, chunk 3 is written at 3 × 1,048,576 = 3,145,728. Chunks seen
                // before any non-empty one get offset 0, and a shorter final chunk still lands
                // correctly because only its start offset matters.
                for (chunk in chunks.sortedBy { it.chunkId }) {
                    val file = getChunkFile(context, id, chunk.chunkId)
                    if (file.exists()) {
                        val data = file.readBytes()

                        // Decide standard size based on the first non-empty chunk we see
                        if (standardChunkSize == null && data.isNotEmpty()) {
                            standardChunkSize = data.size.toLong()
                            Log.d(TAG, "Standard chunk size determined: $standardChunkSize bytes")
                        }

                        val offset = chunk.chunkId * (standardChunkSize ?: 0L)
                        raf.seek(offset)
                        raf.write(data)
                        Log.d(TAG, "Written chunk ${chunk.chunkId} at offset $offset, attachmentId $id (${data.size} bytes)")
                    } else {
                        ExceptionHandlerUtil.captureExtraLog("Chunk file missing for chunk ${chunk.chunkId}, attachmentId $id")
                        Log.e(TAG, "Chunk file missing for chunk ${chunk.chunkId}, attachmentId $id")
                        // A missing chunk file aborts the whole assembly, and the finally block
                        // below removes the partial temp file.
                        throw IOException("Chunk file missing for chunk ${chunk.chunkId}, attachmentId $id")
                    }
                }
            }

            // If every chunk was empty, the temp file stays at zero length, nothing is renamed and
            // the destination is left as it was.
            if (tempFile.exists() && tempFile.length() > 0) {
                tempFile.renameTo(destinationFile)
                Log.d(TAG, "Successfully assembled file: ${destinationFile.length()} bytes, attachmentId $id")
            }
        } finally {
            // After a successful rename the temp file no longer exists, so this only removes a
            // partial or empty leftover.
            if (tempFile.exists()) {
                tempFile.delete()
            }
        }
    }


    /**
     * Holds the thread id only while downloadChunksBlocking runs, and markDownloadFailed puts it
     * into the DownloadFailedEvent.
     */
    @Volatile
    private var failureThreadId: Long? = null

    @Throws(InterruptedException::class)
    fun downloadChunksBlocking(context: Context, attachmentId: Long, mmsId: Long, destinationFile: File?, attachmentFile: Attachment, failureThreadId : Long?, isCanceled: () -> Boolean):  InputStream? {
        // The id is set before runBlocking starts and cleared in finally, so a failure event
        // posted after the call returns carries null.
        this.failureThreadId = failureThreadId
        try {
            return runBlocking { downloadChunks(context, attachmentId, mmsId, destinationFile, attachmentFile, isCanceled) }
        } finally { this.failureThreadId = null }
    }

    /**
     * Keys have the form chunk_<chunkId>_<attachmentId>, which is how cancelAllUploads finds and
     * aborts every in-flight request.
     */
    private val activeCalls = ConcurrentHashMap<String, Call>() // Track active calls by chunkId
    private val supervisor = SupervisorJob()
    /**
     * The same limit of five caps concurrent chunk coroutines on the dispatcher, the size of each
     * URL batch and the number of pending rows read per loop.
     */
    private val parallelism = 5
    private val downloadDispatcher = Dispatchers.IO.limitedParallelism(parallelism)
    private val scope = CoroutineScope(supervisor + downloadDispatcher)
    private val padding = 512 * 1024
    /**
     * 512 KiB of padding plus 20 MiB gives 524,288 + 20,971,520 = 21,495,808 bytes, the largest
     * Content-Length accepted for one chunk.
     */
    private val MAX_CHUNK_SIZE = (padding + 20 * 1024 * 1024).toLong()

    // Chunk-based download with presigned URLs from MinIO
    suspend fun downloadChunks(context: Context, attachmentId: Long, mmsId: Long, destinationFile: File?, attachment: Attachment, isCanceled: () -> Boolean): InputStream? {
        val existingAttachment = DatabaseFactory.getAttachmentDatabase(context).getAttachment(AttachmentId(attachmentId, mmsId))
        val chunkTable = DatabaseFactory.getChunkTable(context)
        val allChunks = chunkTable.getChunks(attachmentId, mmsId)
        // A row whose isCompleted is null counts as pending, just like false.
        val completedChunks = allChunks.filter { it.isCompleted == true }
        var pending = allChunks.filter { it.isCompleted != true }.sortedBy { it.chunkId }.toMutableList()
        // Without a caller-supplied destination, a fresh temp file is used and deleted on the
        // early-exit paths below.
        val target = destinationFile ?: File.createTempFile("assembled_chunks_${attachmentId}_${mmsId}", ".tmp")

        // Resume case: every chunk is already on disk, so no network is needed. The file is
        // assembled, then the rows and chunk files are removed so they are not reused.
        if(completedChunks.isNotEmpty() && pending.isEmpty() && existingAttachment != null) {
            assembleChunksFromPersistentStorage(context, existingAttachment.attachmentId, completedChunks, target)
            chunkTable.deleteCompletedChunks(attachmentId, mmsId)
            // Clean up individual chunk files
            for (chunk in completedChunks) {
                getChunkFile(context, existingAttachment.attachmentId, chunk.chunkId).delete()
            }
            return if (target.exists()) AutoDeleteFileInputStream(target) else null
        }


        // Progress starts from the bytes of chunks finished in an earlier run, so the first event
        // reflects what is already done.
        val total = AtomicLong(completedChunks.sumOf { it.chunkSize })
        val downloaded = AtomicLong(0)

        // Listen for cancelation input
        CoroutineScope(Dispatchers.IO).launch {
            // Polls every 500 ms. On cancellation or failure it aborts the open HTTP calls and
            // cancels the supervisor, which also ends this loop because scope.isActive turns
            // false. The supervisor is likewise cancelled in the finally below, so the loop stops
            // on every exit from downloadChunks.
            while (scope.isActive) {
                if (isCanceled() || isFailed) {
                    cancelAllUploads()
                    supervisor.cancel()
                    break
                }
                delay(500)
            }
        }

        // With no attachment record there is nothing to download. A stream is returned only for an
        // existing caller-supplied destination; otherwise the temp file is deleted and null
        // returned.
        if(existingAttachment == null){
            val tempToUse = target
            val inputStream = if (destinationFile != null && tempToUse.exists()) AutoDeleteFileInputStream(tempToUse) else null
            if (destinationFile == null) tempToUse.delete()
            supervisor.cancel()
            return inputStream
        }


        try {
            val attachmentSize = existingAttachment.size
            // Sticky, so a screen that subscribes later still receives the latest progress.
            EventBus.getDefault().postSticky(AttachmentEvent.PartProgressEvent(attachment = attachment, total = attachmentSize, progress = total.get()))
            // Every row carries the same server-side attachment id, and first() requires at least
            // one row to exist.
            val presignedAttachmentId = allChunks.first().attachmentId

            Log.d(TAG, "Downloading attachment $presignedAttachmentId")

            // Drain the batch: consume items that already have fileServerUrl as workers finish
            while (true) {
                // If any worker failed, stop the whole download quickly
                if (isCanceled() || isFailed) {
                    cancelAllUploads()
                    supervisor.cancel()
                    if (destinationFile == null) target.delete()
                    // A user cancellation surfaces as ResumableInterruptedFailureException, while
                    // a worker failure returns null.
                    if (isCanceled()) throw ResumableInterruptedFailureException()
                    return null
                }

                // Chunks that already hold a URL are used first, so URLs stored in an earlier run
                // or an earlier batch are not fetched again.
                var readyForWorkers = chunkTable.getPendingChunksWithUrl(attachmentId, mmsId, parallelism)
                if (readyForWorkers.isEmpty()) {

                    //LINK FETCH PHASE
                    val chunkIds = chunkTable.getNextChunkIdsNeedingUrl(attachmentId, mmsId, parallelism)
                    if (chunkIds.isEmpty()) break // nothing more to fetch
                    // Ids without a usable URL in the response are simply absent from urlMap, so
                    // only the returned ones are stored.
                    val urlMap = fetchPresignedGetUrlsForBatch(attachmentSize, presignedAttachmentId, chunkIds)
                    chunkTable.setBatchFileServerUrls(presignedAttachmentId, urlMap)
                    readyForWorkers = chunkTable.getPendingChunksWithUrl(attachmentId, mmsId, parallelism)
                    // The fetch returned nothing usable, so the download fails on the loop's
                    // next check instead of fetching again.
                    if (readyForWorkers.isEmpty()) {
                        // Marking failure here means the check at the top of the next iteration
                        // cancels everything and returns null, rather than looping on the same
                        // fetch.
                        markDownloadFailed()
                        continue
                    }
                }

                // Launch per-chunk jobs (unordered completion)
                val jobs = readyForWorkers.map { chunk ->
                    scope.async {
                        // Each chunk runs in its own coroutine on the five-wide dispatcher.
                        // awaitAll waits for the whole batch and rethrows the first failure, which
                        // leaves through the finally that cancels the supervisor.
                        downloadPendingChunk( isCanceled,this@DownloadChunkManager,chunk,context,
                            existingAttachment,chunkTable,downloaded,total,attachment,attachmentSize
                        )
                    }
                }
                jobs.awaitAll()

                if (isCanceled()) {
                    Log.d(TAG, "Download canceled before assembly")
                    if (destinationFile == null) target.delete()
                    return null
                }
                // Pending rows are re-read from the table because the workers record completion
                // there, not in this local list.
                pending = chunkTable.getChunks(attachmentId, mmsId).filter { it.isCompleted != true }.sortedBy { it.chunkId }.toMutableList()
                if (pending.isEmpty()) break
            }

            // The full row list is read again so assembly covers both the newly downloaded chunks
            // and those finished earlier.
            val chunks = chunkTable.getChunks(attachmentId, mmsId)
            assembleChunksFromPersistentStorage(context, existingAttachment.attachmentId, chunks, target)

            // If cancellation arrives during assembly, the rows and chunk files are kept so a
            // later call can resume from them.
            if (!isCanceled()) {
                chunkTable.deleteCompletedChunks(attachmentId, mmsId)
                // Clean up individual chunk files
                for (chunk in chunks) {
                    getChunkFile(context, existingAttachment.attachmentId, chunk.chunkId).delete()
                }
            }
            val tempToUse = target
            return tempToUse.let { if (it.exists()) AutoDeleteFileInputStream(it) else null }
        } finally {
            // Cancelling on every exit stops the watcher coroutine and any workers still running.
            supervisor.cancel()
        }
    }


    private suspend fun fetchPresignedGetUrlsForBatch(
        attachmentSize: Long,
        presignedAttachmentId: String,
        chunkIds: List<Int>
    ): Map<Int, String> {

        val payload = AttachmentRequestWithPresignedUrlDTO(
            attachmentSize,
            presignedAttachmentId,
            ArrayList(chunkIds.map { it.toLong() }),
            "GET",
            AttachmentBucket.CHATFILES.id
        )
        val resp: AttachmentPreSignedUrlResponseDTO? =  ApplicationDependencies.getSignalServiceAccountManager().getAttachmentPresignedUrlInfo(payload)
        val requested = chunkIds.toSet()

        // An entry is kept only when it has a chunk id, a non-empty URL and belongs to this batch.
        // Missing ids are only logged, and the caller handles them by re-reading the table.
        val result = resp?.fileServerURL?.asSequence()?.filter { it.chunkId != null && !it.fileServerURL.isNullOrEmpty() }?.map { it.chunkId!!.toInt() to it.fileServerURL!! }?.filter { (chunkId, _) -> chunkId in requested }?.toMap().orEmpty()
        if (result.size != requested.size) {
            Log.w(TAG, "Missing presigned GET URLs for: ${requested - result.keys}")
        }

        return result
    }

    @Volatile
    var isFailed = false
    /**
     * Only the first failure posts an event. Later calls find isFailed already true and do
     * nothing.
     */
    private fun markDownloadFailed() {
        if (!isFailed) {
            isFailed = true
            EventBus.getDefault().post(DownloadFailedEvent(threadId = failureThreadId))
        }
    }
    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
        ResumableForbiddenFailureException::class,
        ResumableInternalServerFailureException::class,
        ResumableNotFoundFailureException::class,
        ResumableUnknownFailureException::class
    )
    /**
     * Performs one GET for a chunk and registers the Call in activeCalls so other workers can
     * abort it. On 200 the body is decrypted straight into the chunk file and the method returns
     * true. A 403 whose body mentions expiry returns false. Every other status marks the whole
     * download failed, cancels all calls and throws.
     */
    suspend fun downloadEncryptedChunkViaPresignedGet(
        url: String,
        dto: ChunkDTO,
        table: ChunkTable,
        file: File,
        service: ChunkedEncryptionService,
        context: Context,
        onProgress: (bytes: Long) -> Unit
    ): Boolean {
        try {
            val s = "chunk_${dto.chunkId}_${dto.attachmentId}"
            val request = okhttp3.Request.Builder().url(url).get().build()
            val call = httpClient.newCall(request)
            activeCalls[s] = call

            call.execute().use { response ->
                try {
                    when (response.code) {
                        200 -> {


                            val body = response.body ?: throw IllegalStateException("Empty body for successful chunk download")
                            // OkHttp reports -1 when the length is unknown, and in that case the
                            // size check is skipped.
                            val contentLength = body.contentLength().takeIf { it != -1L }
                            contentLength?.let {
                                if (it > MAX_CHUNK_SIZE) {
                                    Log.w(TAG, "[CHUNK] size=$it exceeds limit $MAX_CHUNK_SIZE (idx=${dto.chunkId})")

                                    markDownloadFailed()
                                    file.delete()
                                    table.clearChunkFileServerUrl(dto.attachmentId, dto.chunkId)
                                    cancelAllUploads()
                                    throw IOException("Chunk exceeds 20 MB limit")
                                }
                            }
                            if (file.exists()) file.delete()
                            // The URL is cleared before decryption begins, so a later attempt at
                            // this chunk must fetch a new one.
                            table.clearChunkFileServerUrl(dto.attachmentId, dto.chunkId)
                            try {
                                file.outputStream().use { out ->
                                    service.decryptChunkToStream(body.byteStream(), dto.chunkId, out, onProgress)
                                }
                            } catch (e: Exception) {
                                // A partly written chunk file is deleted so assembly never sees a
                                // truncated chunk.
                                file.delete()
                                throw e
                            }
                            return true
                        }

                        401 -> {
                            Log.w(TAG, "[CHUNK]401 chunk index ${dto.chunkId} delete : ${dto.fileServerUrl}")
                            table.clearChunkFileServerUrl(dto.attachmentId, dto.chunkId)
                            markDownloadFailed()
                            cancelAllUploads()
                            throw ResumableForbiddenFailureException()
                        }
                        403 -> {

                            val bodyString = response.body?.string().orEmpty()
                            Log.w(TAG, "[CHUNK]403 chunk index ${dto.chunkId} delete : ${dto.fileServerUrl} body=$bodyString")
                            table.clearChunkFileServerUrl(dto.attachmentId, dto.chunkId)
                            // An expired URL is treated as retryable: the URL is already cleared,
                            // and the download is not marked failed.
                            if (bodyString.lowercase().contains("expired", true)) {
                                return false // presigned URL expired, retry
                            } else {
                            markDownloadFailed()
                                cancelAllUploads()
                                throw ResumableForbiddenFailureException()
                            }
                        }
                        404 -> {
                            Log.w(TAG, "[CHUNK]404 chunk index ${dto.chunkId} delete : ${dto.fileServerUrl}")
                            table.clearChunkFileServerUrl(dto.attachmentId, dto.chunkId)
                            markDownloadFailed()
                            cancelAllUploads()
                            throw ResumableNotFoundFailureException()
                        }
                        else -> {
                            // Any 5xx response fails the whole download with a server-error
                            // exception, and all other codes fall through to the unknown-failure
                            // branch.
                            if (response.code in 500..599) {
                                Log.w(TAG, "[CHUNK]${response.code} chunk index ${dto.chunkId} delete : ${dto.fileServerUrl}")
                                table.clearChunkFileServerUrl(dto.attachmentId, dto.chunkId)
                                markDownloadFailed()
                                cancelAllUploads()
                                throw ResumableInternalServerFailureException()
                            }
                            Log.w(TAG, "[CHUNK]Else chunk index ${dto.chunkId} delete : ${dto.fileServerUrl}")
                            table.clearChunkFileServerUrl(dto.attachmentId, dto.chunkId)
                            markDownloadFailed()
                            cancelAllUploads()
                            Log.e(TAG, "Unexpected response code: ${response.code}")
                            throw ResumableUnknownFailureException()
                        }
                    }
                } finally {
                    activeCalls.remove(s)
                }
            }
        } catch (e: Exception) {
            // Every exception, including those thrown by the status branches above, clears the URL
            // again and cancels all in-flight calls before it is rethrown.
            Log.w(TAG, "[CHUNK]Else chunk index ${dto.chunkId} delete : ${dto.fileServerUrl}")
            table.clearChunkFileServerUrl(dto.attachmentId, dto.chunkId)
            Log.e(TAG, "Error downloading chunk", e)
            cancelAllUploads()
            throw e
        }
    }

    private fun cancelAllUploads() {
        // The early return skips logging when no request is in flight, for example when several
        // failing workers call this one after another.
        if (activeCalls.isEmpty()) return
        try {
            Log.e(TAG, "cancelAllUploads called")
            activeCalls.values.forEach { call -> call.cancel() }
            activeCalls.clear()
        } catch (th: Exception) {
            ExceptionHandlerUtil.captureException(th)
            Log.e(TAG, th)
        }
    }

    /**
     * Built on first use with the certificate pinner from MinIOTrustStoreUtil and 75-second
     * connect, read and write timeouts, then shared by all chunk requests.
     */
    private val httpClient by lazy {
        val pinner = MinIOTrustStoreUtil.getCertificatePinner()
        OkHttpClient.Builder()
            .certificatePinner(pinner)
            .connectTimeout(75, TimeUnit.SECONDS)
            .readTimeout(75, TimeUnit.SECONDS)
            .writeTimeout(75, TimeUnit.SECONDS)
            .build()
    }


}
