/*
 * Keeps an account backup key as its 64-character lowercase string, builds the upper-cased,
 * symbol-substituted text the user sees or copies, and turns typed or pasted text back into a key.
 * parseOrNull undoes the display mapping, so output of formatForCopy or chunkedForDisplay parses
 * back to an equal key. The two derive methods pass the key's UTF-8 bytes to Hkdf with no salt and
 * different info labels, giving a 32-byte AES key and a 16-byte id written as 32 lowercase hex
 * characters.
 */
package org.velreno.securesms.backup.key

import java.security.SecureRandom

/**
 * Account backup key: 64 characters from lowercase [a-z0-9].
 *
 * For display the key is upper-cased and `O` / `0` are shown as `#` / `=`.
 */
class AccountBackupKey(val value: String) {

  fun formatForDisplay(): String {
    val upper = value.uppercase()
    return buildString(upper.length) {
      for (c in upper) append(DISPLAY_MAP[c] ?: c)
    }
  }

  /**
   * A 64-character key becomes 16 groups of four, joined by spaces in rows of four groups, so the
   * result is four lines.
   */
  fun chunkedForDisplay(): String {
    return formatForDisplay()
      .chunked(4)
      .chunked(4)
      .joinToString("\n") { it.joinToString(" ") }
  }

  fun formatForCopy(): String {
    return formatForDisplay().chunked(4).joinToString(" ")
  }

  fun ikm(): ByteArray = value.toByteArray(Charsets.UTF_8)

  fun deriveAesKey(): ByteArray = Hkdf.sha256(ikm(), null, INFO_AES, 32)

  fun deriveBackupIdHex(): String = Hkdf.sha256(ikm(), null, INFO_ID, 16).toHexLower()

  override fun equals(other: Any?): Boolean = other is AccountBackupKey && other.value == value

  override fun hashCode(): Int = value.hashCode()

  companion object {
    private val INFO_AES = "ULAK_Backup_Aes_v1".toByteArray(Charsets.US_ASCII)
    private val INFO_ID = "ULAK_Backup_Id_v1".toByteArray(Charsets.US_ASCII)

    private val DISPLAY_MAP = mapOf('O' to '#', '0' to '=')
    private val STORAGE_MAP = mapOf('#' to 'O', '=' to '0')

    private val ILLEGAL = Regex("[^a-z0-9]")
    private val secureRandom = SecureRandom()

    fun generate(): AccountBackupKey {
      val alphabet = "abcdefghijklmnopqrstuvwxyz0123456789"
      val sb = StringBuilder(64)
      repeat(64) { sb.append(alphabet[secureRandom.nextInt(alphabet.length)]) }
      return AccountBackupKey(sb.toString())
    }

    @JvmStatic
    fun parseOrNull(input: String): AccountBackupKey? {
      // Symbols are mapped before lowercasing, so '#' becomes 'O' and then 'o'; stray characters
      // are stripped only afterwards, so "#=ab-cd" normalizes to "o0abcd".
      val normalized = removeIllegalCharacters(formatForStorage(input))
      if (normalized.length != 64) return null
      return AccountBackupKey(normalized)
    }

    fun formatForStorage(input: String): String {
      return input
        .filterNot { it.isWhitespace() }
        .let { s ->
          buildString(s.length) {
            for (c in s) append(STORAGE_MAP[c] ?: c)
          }
        }
        .lowercase()
    }

    fun removeIllegalCharacters(s: String): String = ILLEGAL.replace(s, "")

    @JvmStatic
    fun fromValueOrNull(value: String): AccountBackupKey? {
      // Unlike parseOrNull this does no normalization, so a value with uppercase letters, spaces
      // or display symbols is rejected.
      if (value.length != 64) return null
      if (ILLEGAL.containsMatchIn(value)) return null
      return AccountBackupKey(value)
    }
  }
}
