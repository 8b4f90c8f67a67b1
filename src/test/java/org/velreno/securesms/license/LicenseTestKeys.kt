package org.velreno.securesms.license

import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64

/**
 * A P-256 key pair made in the test alone, a registry that holds its public half (built here, in
 * the test, never by the app's configuration), and ES256 tokens signed with it.
 */
class LicenseTestKeys(val institution: String = "TEST-INST", val kid: String = "test-kid") {

  val keyPair: KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()

  val registry = LicenseKeyRegistry(institution, mapOf(kid to keyPair.public))

  fun token(payload: String, header: String = """{"alg":"ES256","kid":"$kid"}""", signer: KeyPair = keyPair): String {
    val input = b64(header.toByteArray()) + "." + b64(payload.toByteArray())
    val signature = Signature.getInstance("SHA256withECDSAinP1363Format").apply {
      initSign(signer.private)
      update(input.toByteArray(Charsets.US_ASCII))
    }.sign()
    return input + "." + b64(signature)
  }

  fun claims(lid: String = "0f8fad5b-d9cb-469f-a165-70867728950e", inst: String = institution, wrn: Long, exp: Long) =
    """{"inst":"$inst","lid":"$lid","seq":"S-42","wrn":$wrn,"exp":$exp,"extra":true}"""

  /** Makes this registry the app's, for one test (LicenseKeyRegistry keeps one instance). */
  fun install() = setInstance(registry)

  companion object {
    fun b64(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    fun setInstance(registry: LicenseKeyRegistry?) {
      LicenseKeyRegistry::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, registry)
    }
  }
}
