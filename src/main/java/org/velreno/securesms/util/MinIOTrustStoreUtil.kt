/*
 * The certificate pins of the object store the presigned URLs point at. The pins come from the
 * string array minio_certificate_pins ("host|sha256/..." entries); a build that lists none pins
 * nothing, as for the stand-in store, which speaks plain HTTP on this machine.
 */
package org.velreno.securesms.util

import okhttp3.CertificatePinner
import org.msb.vatan.R
import org.velreno.securesms.dependencies.ApplicationDependencies

object MinIOTrustStoreUtil {

    @JvmStatic
    fun getCertificatePinner(): CertificatePinner {
        val builder = CertificatePinner.Builder()
        ApplicationDependencies.getApplication().resources.getStringArray(R.array.minio_certificate_pins).forEach { entry ->
            val (host, pin) = entry.split('|', limit = 2)
            builder.add(host, pin)
        }
        return builder.build()
    }
}
