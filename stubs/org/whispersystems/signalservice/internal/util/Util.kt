// Stand-in for the service library's byte helpers.
package org.whispersystems.signalservice.internal.util

import java.security.SecureRandom

object Util {

  /** A zeroed array of random length between 1 and maxSize. */
  @JvmStatic
  fun getRandomLengthBytes(maxSize: Int): ByteArray = ByteArray(SecureRandom().nextInt(maxSize) + 1)
}
