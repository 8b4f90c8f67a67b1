// Stand-in for the service library's Base64 helper, on java.util.Base64.
package org.whispersystems.signalservice.internal.util

import java.io.IOException

object Base64 {

  @JvmStatic
  fun encodeBytes(source: ByteArray): String = java.util.Base64.getEncoder().encodeToString(source)

  @JvmStatic
  fun encodeBytesWithoutPadding(source: ByteArray): String =
    java.util.Base64.getEncoder().withoutPadding().encodeToString(source)

  @JvmStatic
  @Throws(IOException::class)
  fun decode(source: String?): ByteArray = try {
    // A null input throws IOException in this stub, whereas the library's Base64 throws
    // NullPointerException.
    if (source == null) throw IOException("No input")
    java.util.Base64.getMimeDecoder().decode(source.trim().replace('-', '+').replace('_', '/'))
  } catch (e: IllegalArgumentException) {
    throw IOException(e)
  }
}
