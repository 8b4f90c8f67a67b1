/*
 * Holds one lazily built OkHttp client for presigned-URL transfers, with certificate pinning and
 * 75-second connect, read and write timeouts. It also has helpers that treat a 403 response as an
 * expired URL by scanning the body text for "expired".
 */
package org.velreno.securesms.attachments

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Response
import org.velreno.securesms.util.MinIOTrustStoreUtil

/** Shared OkHttp client for MinIO presigned-URL transfers. */
object MinIOHttp {

    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .certificatePinner(MinIOTrustStoreUtil.getCertificatePinner())
            .connectTimeout(75, TimeUnit.SECONDS)
            .readTimeout(75, TimeUnit.SECONDS)
            .writeTimeout(75, TimeUnit.SECONDS)
            .build()
    }

    /**
     * True only when a 403 response body looks like an expiry ("...expired...").
     * Any other status, including 404, is not treated as expired.
     */
    fun isExpiredUrl(response: Response): Boolean {
        if (response.code != 403) return false
        // Calling string() reads the body to the end, so the caller cannot read this response body
        // again after this check.
        return bodyLooksExpired(response.body?.string())
    }

    fun bodyLooksExpired(body: String?): Boolean {
        return (body ?: "").contains("expired", ignoreCase = true)
    }
}
