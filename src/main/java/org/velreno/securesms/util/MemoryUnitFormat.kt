/*
 * Byte counts for people, as the rest of the app shows them (Util.getPrettyFileSize).
 */
package org.velreno.securesms.util

object MemoryUnitFormat {

  @JvmStatic
  fun formatBytes(bytes: Long): String = Util.getPrettyFileSize(bytes)
}
