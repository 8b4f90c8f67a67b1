/*
 * Backup passwords: the rules a password must meet, and the account backup key derived from it
 * with Argon2id, salted with the account's number so the same password gives each account its own
 * key.
 */
package org.velreno.securesms.backup.key

import java.security.MessageDigest
import java.text.Normalizer

object BackupPasswordKdf {

  const val MIN_LENGTH = 10
  private const val MAX_LENGTH = 128

  private val SALT_LABEL = "ULAK_Backup_Salt_v1".toByteArray(Charsets.US_ASCII)
  private val KEY_LABEL = "ULAK_Backup_Key_v1".toByteArray(Charsets.US_ASCII)
  private const val KEY_ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789"

  /** Hashes a password with a salt into 32 bytes. */
  interface Argon2id {
    fun hash(password: ByteArray, salt: ByteArray): ByteArray
  }

  enum class Rule { LOWERCASE, UPPERCASE, DIGIT, SPECIAL, LENGTH, NO_WHITE_SPACE }

  @JvmStatic
  fun satisfiedRules(password: String): Set<Rule> {
    val length = password.codePointCount(0, password.length)
    return buildSet {
      if (password.any { it.isLowerCase() }) add(Rule.LOWERCASE)
      if (password.any { it.isUpperCase() }) add(Rule.UPPERCASE)
      if (password.any { it.isDigit() }) add(Rule.DIGIT)
      if (password.any { !it.isLetterOrDigit() && !it.isWhitespace() }) add(Rule.SPECIAL)
      if (length in MIN_LENGTH..MAX_LENGTH) add(Rule.LENGTH)
      if (password.none { it.isWhitespace() }) add(Rule.NO_WHITE_SPACE)
    }
  }

  @JvmStatic
  fun meetsRules(password: String): Boolean = satisfiedRules(password).size == Rule.entries.size

  @JvmStatic
  fun isTooLong(password: String): Boolean = password.codePointCount(0, password.length) > MAX_LENGTH

  /** The same text however it was composed (NFC), so an accented letter typed either way matches. */
  @JvmStatic
  fun normalizePassword(password: String): String = Normalizer.normalize(password, Normalizer.Form.NFC)

  /** The account number without spaces, dashes or brackets. */
  @JvmStatic
  fun normalizeAccountId(accountId: String): String = accountId.filter { it.isDigit() || it == '+' }

  /**
   * The account backup key of a password: Argon2id over the normalized password, salted with a
   * hash of the account id, expanded to 64 key characters. Null for a password that breaks the
   * rules.
   */
  @JvmStatic
  fun deriveKey(password: String, accountId: String, argon2: Argon2id): AccountBackupKey? {
    val normalized = normalizePassword(password)
    if (!meetsRules(normalized)) return null
    val salt = MessageDigest.getInstance("SHA-256").run {
      update(SALT_LABEL)
      digest(normalizeAccountId(accountId).toByteArray(Charsets.UTF_8))
    }.copyOf(16)
    val hash = argon2.hash(normalized.toByteArray(Charsets.UTF_8), salt)
    val expanded = Hkdf.sha256(hash, null, KEY_LABEL, 64)
    return AccountBackupKey(String(CharArray(64) { KEY_ALPHABET[(expanded[it].toInt() and 0xFF) % KEY_ALPHABET.length] }))
  }
}
