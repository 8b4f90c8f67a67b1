/*
 * Encodes each byte as two lowercase hex digits, high nibble first, masking to 0..255 so byte -1
 * gives "ff".
 */
@file:JvmName("AccountBackupKeyKt")

package org.velreno.securesms.backup.key

private val HEX_CHARS = "0123456789abcdef".toCharArray()

fun ByteArray.toHexLower(): String {
  val out = StringBuilder(size * 2)
  for (b in this) {
    val v = b.toInt() and 0xFF
    out.append(HEX_CHARS[v ushr 4])
    out.append(HEX_CHARS[v and 0x0F])
  }
  return out.toString()
}
