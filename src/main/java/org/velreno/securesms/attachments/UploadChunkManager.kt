/*
 * Uploads one attachment's stored chunks in parallel to presigned URLs, encrypting each chunk as
 * it streams into its PUT request. uploadChunks works in rounds: it loads up to five pending
 * chunks that already hold a URL, or else requests URLs for the next chunks that need one, then
 * starts one job per chunk on a scope limited to five workers and waits for all of them. Shared
 * atomics for completed and in-flight bytes keep the sticky progress events consistent across
 * parallel chunks. The isFailed flag, the activeCalls map and the supervisor job let any failed
 * chunk or a caller cancellation stop every other upload. Because the supervisor is cancelled when
 * the work ends, an instance is good for a single upload.
 */
package org.velreno.securesms.attachments

import android.content.Context
import android.os.SystemClock
import java.io.InputStream
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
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
import okhttp3.Dispatcher
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import org.greenrobot.eventbus.EventBus
import org.velreno.securesms.database.ChunkTable
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.events.AttachmentEvent
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.Base64
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.MinIOTrustStoreUtil
import org.whispersystems.signalservice.internal.push.AttachmentBucket
import org.whispersystems.signalservice.internal.push.AttachmentRequestWithPresignedUrlDTO
import org.whispersystems.signalservice.internal.push.exceptions.ResumableForbiddenFailureException
import org.whispersystems.signalservice.internal.push.exceptions.ResumableInternalServerFailureException
import org.whispersystems.signalservice.internal.push.exceptions.ResumableInterruptedFailureException
import org.whispersystems.signalservice.internal.push.exceptions.ResumableNotFoundFailureException
import org.whispersystems.signalservice.internal.push.exceptions.ResumableUnknownFailureException

class UploadChunkManager {

  companion object

  /**
   * Maps a key built from the chunk id and URL to its running OkHttp call, so cancelAllUploads can
   * abort calls that are blocked in execute.
   */
  private val activeCalls = ConcurrentHashMap<String, Call>()
  /**
   * Parent of every chunk job. Cancelling it cancels all of them and also ends the watcher loop,
   * which checks scope.isActive.
   */
  private val supervisor = SupervisorJob()

  /**
   * Limits the coroutine workers and OkHttp's request counts, and sets how many chunks each round
   * asks the chunk table for.
   */
  private val parallelism = 5

  private val uploadDispatcher = Dispatchers.IO.limitedParallelism(parallelism)

  private val scope = CoroutineScope(supervisor + uploadDispatcher)

  /**
   * Set by any failing chunk or response handler and read by the watcher, the round loop and each
   * job. It is volatile so writes from worker threads are seen at once.
   */
  @Volatile
  private var isFailed = false

  /**
   * Built on first use with its own dispatcher, so at most five requests run at once, even to a
   * single host, and with a certificate pinner from MinIOTrustStoreUtil.
   */
  private val httpClient: OkHttpClient by lazy {
    val dispatcher = Dispatcher().apply {
      maxRequests = parallelism
      maxRequestsPerHost = parallelism
    }

    OkHttpClient.Builder()
        .dispatcher(dispatcher)
        .certificatePinner(MinIOTrustStoreUtil.getCertificatePinner())
        .connectTimeout(75, TimeUnit.SECONDS)
        .readTimeout(75, TimeUnit.SECONDS)
        .writeTimeout(75, TimeUnit.SECONDS)
        .build()
  }

  /**
   * Runs the suspend upload on the calling thread and cancels the supervisor however uploadChunks
   * ends, including when it throws.
   */
  fun getUploadChunksBlocking(context: Context, attachmentRowId: Long, attachmentUniqueId: Long, isCanceled: () -> Boolean) =
      runBlocking {
        try {
          uploadChunks(context, attachmentRowId, attachmentUniqueId, isCanceled)
        } finally {
          supervisor.cancel()
        }
      }

  suspend fun uploadChunks(
    context: Context,
    attachmentRowId: Long,
    attachmentUniqueId: Long,
    isCanceled: () -> Boolean
  ) {

    val attachmentDb = DatabaseFactory.getAttachmentDatabase(context)
    val attachment = attachmentDb.getAttachment(AttachmentId(attachmentRowId, attachmentUniqueId))
    // A missing attachment gives a size of 0; the method then returns at the null check below.
    val attachmentTotalSize = attachment?.size ?: 0
    val chunksTable = DatabaseFactory.getChunkTable(context)
    val totalChunkUploadedSize = AtomicLong(0L)

    // Bytes sent so far by chunks that are still uploading. Progress is this value plus the
    // completed total.
    val inProgressBytes = AtomicLong(0L)

    // Tears down every upload as soon as the caller cancels or a chunk fails.
    CoroutineScope(Dispatchers.IO).launch {
      // The loop stops once the supervisor is cancelled, since scope.isActive reflects that job.
      while (scope.isActive) {
        if (isCanceled() || isFailed) {
          cancelAllUploads()
          supervisor.cancel()
          break
        }
        delay(500)
      }
    }

    // Cancels the supervisor before returning so the watcher loop stops.
    if (attachment == null || attachment.dataUri == null) {
      supervisor.cancel()
      return
    }

    // When an upload resumes, chunks completed earlier count toward progress from the start. For
    // example, two completed 5 MiB chunks make the first event report 10 MiB.
    val alreadyCompletedSize = chunksTable
        .getChunks(attachmentRowId, attachmentUniqueId)
        .filter { it.isCompleted == true }
        .sumOf { it.chunkSize.toLong() }

    totalChunkUploadedSize.set(alreadyCompletedSize)


    // The event is sticky, so a subscriber that registers later still receives the latest figure.
    EventBus.getDefault().postSticky(
        AttachmentEvent.PartProgressEvent(
            attachment,
            attachmentTotalSize,
            totalChunkUploadedSize.get()
        )
    )

    // Each round handles at most five chunks and waits for all of them before the next round. The
    // loop ends when no chunk is pending with a URL and none needs one, or on cancellation or
    // failure.
    while (true) {

      if (isCanceled() || isFailed) break

      var chunks = chunksTable.getPendingChunksWithUrl(attachmentRowId, attachmentUniqueId, parallelism)

      if (chunks.isEmpty()) {

        val needUrl = chunksTable.getNextChunkIdsNeedingUrl(
            attachmentRowId,
            attachmentUniqueId,
            parallelism
        )

        if (needUrl.isNotEmpty()) {
          val minChunkIndex =
            needUrl.first()

          // The attachment id stored in the chunk rows, taken from the first row. It is sent to
          // the server and used as the key when storing URLs.
          val attachmentId =
            chunksTable.getChunks(attachmentRowId, attachmentUniqueId).first().attachmentId

          Log.d(
              "UploadChunkManager",
              "attachmentId $attachmentId"
          )

          // Asks for PUT URLs in the CHATFILES bucket for exactly the chunk ids that need one,
          // sending the attachment's total size along.
          val presignResp = ApplicationDependencies
              .getSignalServiceAccountManager()
              .getAttachmentPresignedUrlInfo(
                  AttachmentRequestWithPresignedUrlDTO(
                      attachmentTotalSize,
                      attachmentId,
                      needUrl.map { chunkId -> chunkId.toLong() },
                      "PUT",
                      AttachmentBucket.CHATFILES.id
                  )
              )

          // Entries without a chunk id or URL are dropped. Those chunks still need a URL, so a
          // later round asks for them again; if no entry is usable, the upload fails.
          val urlByChunkId: Map<Int, String> = presignResp?.fileServerURL
              ?.filter { it.chunkId != null && !it.fileServerURL.isNullOrEmpty() }
              ?.associate { it.chunkId!!.toInt() to it.fileServerURL!! }
              .orEmpty()

          // Stores the returned URLs by chunk id, then reloads the pending chunks so this round
          // can upload them.
          chunksTable.setBatchFileServerUrls(
              chunksTable.getChunks(attachmentRowId, attachmentUniqueId)
                  .first().attachmentId,
              urlByChunkId
          )

          chunks = chunksTable.getPendingChunksWithUrl(
              attachmentRowId,
              attachmentUniqueId,
              parallelism
          )

          // No usable URL came back for any chunk, so the whole upload is marked failed.
          if (chunks.isEmpty()) {
            isFailed = true
            throw ResumableInterruptedFailureException()
          }
        } else {
          // No chunk has a URL and none needs one, so there is nothing left to upload in this
          // attempt.
          break
        }
      }


      // One job per chunk. All five start at once, and the limited dispatcher and OkHttp
      // dispatcher keep them within the parallelism limit.
      val jobs = chunks.map { current ->
        scope.async {

          // Bytes this chunk has sent. They are later moved into the completed total, or removed
          // from the in-flight count if the chunk does not succeed.
          val thisChunkUploaded = AtomicLong(0L)

          // Becomes true only after a 200 has moved this chunk's bytes into the completed total.
          var finalReported = false

          try {

            if (isCanceled() || isFailed) return@async

            val upUrl = current.fileServerUrl

            if (!upUrl.isNullOrEmpty()) {

              // The stream is opened with this chunk's offset; the request body reads chunkSize
              // bytes from it.
              val inputStream = attachmentDb.getAttachmentStream(AttachmentId(attachmentRowId, attachmentUniqueId), current.chunkOffset)

              // Each chunk row carries its own key, stored as Base64.
              val attachmentKey = Base64.decode(current.attachmentKey)

              val encryptionService = ChunkedEncryptionService(attachmentKey)

              inputStream.use { stream ->

                var lastLoggedBucket = 0L
                var lastProgressUiTs = 0L

                // The callback receives the bytes written since its last call. For example, if
                // this chunk has sent 100 KiB and another chunk 200 KiB, inFlight is 300 KiB and
                // global adds that to the completed bytes.
                val requestBody = createEncryptedRequestBody(encryptionService, stream, current, isCanceled) { transferred ->

                  if (transferred <= 0) return@createEncryptedRequestBody

                  val bucket = thisChunkUploaded.addAndGet(transferred)

                  val inFlight = inProgressBytes.addAndGet(transferred)

                  val global = totalChunkUploadedSize.get() + inFlight

                  // Throttle progress events to every 128 KiB or 250 ms.
                  val now = SystemClock.elapsedRealtime()
                  // For example, 130 KiB sent since the last event triggers a new event even if
                  // 250 ms have not yet passed.
                  val need = (bucket - lastLoggedBucket) >= (128 * 1024)
                  val due = (now - lastProgressUiTs) >= 250
                  if (need || due) {
                    lastLoggedBucket = bucket
                    lastProgressUiTs = now
                    EventBus.getDefault().postSticky(
                        AttachmentEvent.PartProgressEvent(
                            attachment,
                            attachmentTotalSize,
                            global
                        )
                    )
                  }
                }

                // Checked after the body is built but before anything is sent. A cancellation by
                // the caller throws, while a failure elsewhere ends this job quietly.
                if (isCanceled() || isFailed) {
                  Log.d("UploadChunkManager", "Upload canceled before chunk ${current.chunkId}")
                  cancelAllUploads()
                  supervisor.cancel()
                  if (isCanceled()) {
                    throw ResumableInterruptedFailureException()
                  } else {
                    return@async
                  }
                } else {
                  // A blocking call: OkHttp invokes writeTo, which encrypts and streams the chunk
                  // while the request is sent.
                  val uploadResult = uploadChunkToPresignedUrl(requestBody, current, upUrl)

                  // Any non-200 status throws from here, except a 403 whose body mentions
                  // "expired". That case returns normally, leaving the chunk incomplete.
                  handleUploadResponse(uploadResult, current, chunksTable)

                  // On a 200, moves this chunk's bytes from in-flight into the completed total, which leaves
                  // the global figure unchanged. finalReported stops finally from subtracting them
                  // a second time.
                  val final = thisChunkUploaded.get()
                  if (final > 0L && uploadResult.code == 200) {
                    inProgressBytes.addAndGet(-final)
                    totalChunkUploadedSize.addAndGet(final)
                  }
                  finalReported = uploadResult.code == 200

                  val successGlobal = totalChunkUploadedSize.get() + inProgressBytes.get()

                  EventBus.getDefault()
                      .postSticky(AttachmentEvent.PartProgressEvent(attachment, attachmentTotalSize, successGlobal))

                }
              }
            }
          } catch (e: ResumableForbiddenFailureException) {
            // The URL is cleared so a new one can be requested later. The exception is rethrown
            // unchanged, so awaitAll surfaces it as a forbidden failure.
            chunksTable.clearChunkFileServerUrl(current.attachmentId, current.chunkId)
            throw e
          } catch (e: Exception) {
            isFailed = true
            cancelAllUploads()

            chunksTable.clearChunkFileServerUrl(current.attachmentId, current.chunkId)
            if (!isCanceled()) {
              ExceptionHandlerUtil.captureException(e)
            }
            throw ResumableInterruptedFailureException()
          } finally {

            // Without a recorded 200, this chunk's bytes leave the in-flight count, so progress
            // falls back by that amount. For example, a chunk that fails after 3 MiB lowers the
            // figure by 3 MiB.
            if (!finalReported) {
              val unreported = thisChunkUploaded.get()
              if (unreported > 0L) {
                inProgressBytes.addAndGet(-unreported)

                val fallbackGlobal = totalChunkUploadedSize.get() + inProgressBytes.get()

                EventBus.getDefault().postSticky(AttachmentEvent.PartProgressEvent(attachment, attachmentTotalSize, fallbackGlobal))
              }
            }
          }
        }
      }

      // The jobs just started are not awaited here. The watcher or getUploadChunksBlocking cancels
      // them through the supervisor.
      if (isCanceled()) {
        Log.d("UploadChunkManager", "Upload canceled before deleteAllChunks")
        throw ResumableInterruptedFailureException()
      } else {
        // Throws the first job's failure, which ends the round loop with that exception.
        jobs.awaitAll()
      }
    }

    // Chunk rows are deleted only when every row is complete. Otherwise they stay so a later
    // attempt can resume from them.
    val allDone = chunksTable.getChunks(attachmentRowId, attachmentUniqueId).all { it.isCompleted == true }

    if (allDone) {
      chunksTable.deleteAllChunks(attachmentRowId, attachmentUniqueId)
    }

    supervisor.cancel()
  }

  /**
   * Status code and body text, read before the response is closed.
   */
  data class UploadResult(val code: Int, val body: String?)

  /**
   * A 200 marks the chunk completed. Every other status clears the chunk's URL. A 401, a 404, a
   * 5xx and a non-expired 403 also set isFailed and cancel the other calls before throwing their
   * own exception. Any other status throws ResumableUnknownFailureException, and the job's catch
   * then sets isFailed.
   */
  private suspend fun handleUploadResponse(result: UploadResult, chunk: ChunkDTO, chunksTable: ChunkTable) {
    if (result.code != 200) {
      if (result.code == 401) {
        isFailed = true
        chunksTable.clearChunkFileServerUrl(chunk.attachmentId, chunk.chunkId)
        Log.w(
            "UploadChunkManager",
            "[CHUNK]401 chunk index " + chunk.chunkId + " delete : " + chunk.fileServerUrl
        )
        cancelAllUploads()
        throw ResumableForbiddenFailureException()
      } else if (result.code == 403) {
        // The body may be null, in which case it counts as not expired.
        val body = result.body.orEmpty().lowercase(Locale.ROOT)
        val looksExpired = body.contains("expired", ignoreCase = true)

        Log.d("UploadChunkManager", "Looks expired: $looksExpired")
        chunksTable.clearChunkFileServerUrl(chunk.attachmentId, chunk.chunkId)
        Log.w(
            "UploadChunkManager",
            "[CHUNK]403 chunk index " + chunk.chunkId + " delete : " + chunk.fileServerUrl + " body=${result.body}"
        )

        // An expired-looking 403 throws nothing. The chunk stays incomplete with no URL, so a
        // later round can request a new one.
        if (!looksExpired) {
          isFailed = true
          cancelAllUploads()
          throw ResumableForbiddenFailureException()
        }
      } else if (result.code == 404) {
        isFailed = true
        chunksTable.clearChunkFileServerUrl(chunk.attachmentId, chunk.chunkId)
        Log.w(
            "UploadChunkManager",
            "[CHUNK]404 chunk index " + chunk.chunkId + " delete : " + chunk.fileServerUrl
        )
        cancelAllUploads()
        throw ResumableNotFoundFailureException()
      } else if (result.code in 500..599) {
        isFailed = true
        chunksTable.clearChunkFileServerUrl(chunk.attachmentId, chunk.chunkId)
        Log.w(
            "UploadChunkManager",
            "[CHUNK]${result.code} chunk index " + chunk.chunkId + " delete : " + chunk.fileServerUrl
        )
        cancelAllUploads()
        throw ResumableInternalServerFailureException()
      } else {
        chunksTable.clearChunkFileServerUrl(chunk.attachmentId, chunk.chunkId)
        Log.w(
            "UploadChunkManager",
            "[CHUNK]Else " + result.code + " chunk index " + chunk.chunkId + " delete : " + chunk.fileServerUrl
        )
        throw ResumableUnknownFailureException()
      }
    } else {
      Log.i("UploadChunkManager", "Set chunk completed, chunk index " + chunk.chunkId)
      // The URL is no longer needed once the chunk is stored.
      chunksTable.clearChunkFileServerUrl(chunk.attachmentId, chunk.chunkId)
      chunksTable.setChunkCompleted(chunk.attachmentId, chunk.chunkId)
    }
  }

  private suspend fun uploadChunkToPresignedUrl(requestBody: RequestBody, chunk: ChunkDTO, presignedUrl: String): UploadResult {

    // The key includes the URL, so the same chunk retried with a new URL gets a separate entry.
    val callKey = "chunk_${chunk.chunkId}_${presignedUrl}"

    try {
      val request = Request.Builder()
          .url(presignedUrl)
          .put(requestBody)
          .build()

      val call = httpClient.newCall(request)
      // Registered before execute, so a cancel from another job can interrupt this call while it
      // waits.
      activeCalls[callKey] = call

      // use closes the response after the body has been read into memory as a string.
      return call.execute().use { response ->

        activeCalls.remove(callKey)

        UploadResult(response.code, response.body?.string())
      }
    } catch (e: Exception) {
      isFailed = true
      cancelAllUploads()
      Log.e("UploadChunkManager", "Error uploading chunk, chunk index: " + chunk.chunkId, e)
      throw e
    }
  }

  /**
   * The body declares the encrypted length for chunkSize, so the request is sent with a fixed
   * Content-Length, and a null content type means no Content-Type header is sent.
   */
  private fun createEncryptedRequestBody(
    service: ChunkedEncryptionService,
    inputStream: InputStream,
    chunk: ChunkDTO,
    isCanceled: () -> Boolean,
    onProgress: (Long) -> Unit
  ): RequestBody {
    val chunkSize = chunk.chunkSize
    val contentLen = (service.calculateEncryptedLength(chunkSize))

    return object : RequestBody() {
      override fun contentType(): MediaType? = null

      override fun contentLength(): Long = contentLen

      override fun writeTo(sink: BufferedSink) {
        val written = service.encryptChunkToStream(inputStream, chunkSize, sink.outputStream(), isCanceled) { delta ->
          onProgress(delta)
        }

        // Zero bytes written means nothing was read at the chunk's offset. Throwing here fails the
        // call.
        if (written <= 0) {
          throw IllegalStateException("Chunk ${chunk.chunkId} read no data")
        }

        sink.flush()
      }
    }
  }

  /**
   * Cancelled calls make their blocked execute throw, which uploadChunkToPresignedUrl turns into a
   * failure. Errors during cancelling are only logged.
   */
  private fun cancelAllUploads() {
    if (activeCalls.isEmpty()) return

    try {
      Log.e("UploadChunkManager", "cancelAllUploads called")

      for (call in activeCalls.values) {
        call.cancel()
      }
      activeCalls.clear()
    } catch (e: Exception) {
      Log.e("UploadChunkManager", e)
    }
  }
}
