/*
 * Moves profile avatar bytes to and from object storage over presigned URLs handed out by the
 * account server. presignedUrl turns an id, bucket, HTTP method and optional size into a single
 * URL and maps permanent client errors to null. upload and download fetch a fresh URL on every
 * pass, run the request on MinIOHttp's shared client, and retry once when MinIOHttp.isExpiredUrl
 * flags the response. download passes successful bodies through readBounded, which enforces a byte
 * ceiling while streaming. No state is kept besides the log tag.
 */
package org.velreno.securesms.attachments

import java.io.ByteArrayOutputStream
import java.io.IOException

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException
import org.whispersystems.signalservice.api.push.exceptions.IncorrectParameterException
import org.whispersystems.signalservice.api.push.exceptions.NotFoundException
import org.whispersystems.signalservice.internal.push.AttachmentPreSignedUrlResponseDTO
import org.whispersystems.signalservice.internal.push.AttachmentRequestWithPresignedUrlDTO

/**
 * Low-level MinIO HTTP transport for profile avatars. Obtains server-vended presigned URLs
 * and PUTs/GETs bytes directly.
 */
object AvatarTransfer {

  private const val TAG = "AvatarTransfer"

  /**
   * Asks the server to vend a presigned MinIO URL for `method`.
   * Returns the first non-empty URL on success, or null on:
   * - **permanent client errors** (400 bad params, 401/403 auth, 404 not-found) — logged and
   *   returned as null so the caller takes the failure branch,
   * - an empty response.
   * Other IO errors are rethrown, and unexpected exceptions are wrapped as [IOException].
   */
  @Throws(IOException::class)
  fun presignedUrl(attachmentId: String, bucketId: Int, method: String, attachmentSize: Long?): String? {
    // Only upload passes a size, the length of its data; download passes null.
    val request = AttachmentRequestWithPresignedUrlDTO().apply {
      this.attachmentId = attachmentId
      this.bucketID = bucketId
      this.httpMethod = method
      this.attachmentSize = attachmentSize
    }

    // A null response reaches the return below and yields null rather than an exception.
    val response: AttachmentPreSignedUrlResponseDTO? = try {
      ApplicationDependencies.getSignalServiceAccountManager().getAttachmentPresignedUrlInfo(request)
    } catch (e: IncorrectParameterException) {
      Log.w(TAG, "Presigned-info permanent client error (400); giving up", e)
      return null
    } catch (e: AuthorizationFailedException) {
      Log.w(TAG, "Presigned-info permanent auth error (401/403); giving up", e)
      return null
    } catch (e: NotFoundException) {
      Log.w(TAG, "Presigned-info not found (404); giving up", e)
      return null
    } catch (e: IOException) {
      throw e
    } catch (e: Exception) {
      // Wrap unexpected exceptions as IOException so callers handle a single failure type.
      throw IOException(e)
    }

    // Entries whose URL is null or empty are skipped: if the first entry is empty and the second
    // is set, the second URL is returned, and a null list or all-empty entries give null.
    return response?.fileServerURL
      ?.firstOrNull { !it.fileServerURL.isNullOrEmpty() }
      ?.fileServerURL
  }

  /**
   * Uploads opaque bytes to MinIO as the object for `attachmentId` in bucket `bucketId`.
   * Returns `true` on success, `false` on failure. An expired presigned URL (403) is retried
   * once with a freshly fetched URL.
   */
  @Throws(IOException::class)
  fun upload(attachmentId: String, bucketId: Int, data: ByteArray): Boolean {
    // attempt only advances after an expired-URL response, so the loop runs at most twice, and
    // each pass calls presignedUrl again to get a new URL; a null URL on either pass returns false
    // at once.
    var attempt = 0
    while (attempt < 2) {
      val activeUrl = presignedUrl(attachmentId, bucketId, "PUT", data.size.toLong()) ?: return false

      val reqBody = data.toRequestBody()

      val httpReq = Request.Builder()
        .url(activeUrl)
        .put(reqBody)
        .build()

      MinIOHttp.client.newCall(httpReq).execute().use { resp ->
        if (resp.isSuccessful) {
          Log.i(TAG, "MinIO upload OK: id=$attachmentId bucket=$bucketId size=${data.size}")
          return true
        }
        // On the second pass an expired response counts as a plain failure and returns false.
        // return@use leaves only the lambda, so use closes this response before the loop fetches a
        // fresh URL.
        if (MinIOHttp.isExpiredUrl(resp) && attempt != 1) {
          Log.w(TAG, "Presigned PUT URL expired (403), retrying with fresh URL")
          attempt++
          return@use
        }
        Log.w(TAG, "MinIO upload failed: ${resp.code}")
        return false
      }
    }
    return false
  }

  /**
   * Downloads opaque bytes from MinIO. Returns the body bytes on success.
   *
   * Distinguishes outcomes:
   * - **success** → bytes (caller decrypts).
   * - **403** (expired presigned URL) → one transparent retry with a fresh URL.
   * - **5xx** → [IOException].
   * - anything else, a missing body or an oversized body → null.
   *
   * Hard ceiling [maxBytes] to catch a lying server declaring a huge body.
   */
  @Throws(IOException::class)
  fun download(attachmentId: String, bucketId: Int, maxBytes: Long): ByteArray? {
    var attempt = 0
    while (attempt < 2) {
      // A null URL ends the download with null, not an exception.
      val activeUrl = presignedUrl(attachmentId, bucketId, "GET", null) ?: return null
      val httpReq = Request.Builder().url(activeUrl).get().build()

      MinIOHttp.client.newCall(httpReq).execute().use { resp ->
        when {
          resp.isSuccessful -> {
            val body = resp.body ?: return null
            val bytes = readBounded(body, maxBytes) ?: return null
            Log.i(TAG, "MinIO download OK: id=$attachmentId bucket=$bucketId bytes=${bytes.size}")
            return bytes
          }
          // Branch order decides the outcome: an expired response on the second pass skips this
          // branch and, unless its code is 5xx, ends in the null return.
          attempt == 0 && MinIOHttp.isExpiredUrl(resp) -> {
            Log.w(TAG, "Presigned GET URL expired (403), retrying with fresh URL")
            attempt++
            // falls through to the next iteration
          }
          // Only 5xx responses throw, so callers get IOException for server faults and null for
          // other rejections.
          resp.code in 500..599 -> throw IOException("MinIO download failed (server ${resp.code})")
          else -> {
            Log.w(TAG, "MinIO download failed: ${resp.code}")
            return null
          }
        }
      }
    }
    return null
  }

  /**
   * Reads [body] into memory with a hard ceiling of [maxBytes].
   *
   * `Content-Length` alone can't be trusted: a server could stream more than it declares.
   * This streams through a [ByteArrayOutputStream] and aborts (returns `null`) as soon as the
   * running total exceeds [maxBytes]. The upfront `contentLength` precheck is a cheap fast-path
   * that avoids reading any bytes when the declared size is already too large.
   */
  fun readBounded(body: ResponseBody, maxBytes: Long): ByteArray? {
    // OkHttp reports -1 when no length is declared, so this precheck passes and the streaming
    // check below is the only limit.
    if (body.contentLength() > maxBytes) {
      Log.w(TAG, "MinIO object too large (declared ${body.contentLength()} bytes); aborting")
      return null
    }
    val out = ByteArrayOutputStream()
    body.byteStream().use { input ->
      val buffer = ByteArray(8192)
      var total = 0L
      while (true) {
        val read = input.read(buffer)
        if (read == -1) break
        total += read
        // Worked example with maxBytes 10000: the first 8192-byte read brings total to 8192 and is
        // written; the next brings it to 16384 and returns null before writing, so no more than
        // maxBytes bytes are ever buffered.
        if (total > maxBytes) {
          Log.w(TAG, "MinIO object exceeded $maxBytes bytes while streaming; aborting")
          return null
        }
        out.write(buffer, 0, read)
      }
    }
    // An empty body yields an empty array, not null, even when maxBytes is 0.
    return out.toByteArray()
  }
}
