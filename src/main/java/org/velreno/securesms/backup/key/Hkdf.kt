/*
 * HKDF (RFC 5869) over HMAC-SHA256: extract with the salt (all zeros when none), then expand with
 * the info label to the asked length.
 */
package org.velreno.securesms.backup.key

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object Hkdf {

  fun sha256(ikm: ByteArray, salt: ByteArray?, info: ByteArray, length: Int): ByteArray {
    val extract = Mac.getInstance("HmacSHA256")
    extract.init(SecretKeySpec(salt ?: ByteArray(32), "HmacSHA256"))
    val prk = extract.doFinal(ikm)

    val expand = Mac.getInstance("HmacSHA256")
    expand.init(SecretKeySpec(prk, "HmacSHA256"))
    val out = ByteArray(length)
    var previous = ByteArray(0)
    var offset = 0
    var counter = 1
    while (offset < length) {
      expand.update(previous)
      expand.update(info)
      expand.update(counter.toByte())
      previous = expand.doFinal()
      val n = minOf(previous.size, length - offset)
      System.arraycopy(previous, 0, out, offset, n)
      offset += n
      counter++
    }
    return out
  }
}
