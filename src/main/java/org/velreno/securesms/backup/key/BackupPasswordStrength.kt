/*
 * Judges a backup password by normalizing it, folding accents and lowercasing it. Any personal
 * word of four or more characters found inside it rejects it outright. Otherwise zxcvbn's log10
 * guess estimate must reach the code-point length clamped to the range 8 to 10.
 */
package org.velreno.securesms.backup.key

import com.nulabinc.zxcvbn.Zxcvbn

import java.text.Normalizer

/**
 * Client-side password strength check based on zxcvbn.
 */
object BackupPasswordStrength {

  /** Whether [password] is strong enough to use as a backup passphrase. */
  @JvmStatic
  fun isHardToGuess(password: String, personal: List<String>): Boolean {
    val normalized = fold(BackupPasswordKdf.normalizePassword(password))
    val userWords = personalWords(personal)
    val folded = normalized.lowercase()
    // Personal words of exactly three characters do not reject the password here, but zxcvbn still
    // receives them as user inputs.
    if (userWords.any { it.length >= 4 && folded.contains(it) }) return false

    val codePointLength = normalized.codePointCount(0, normalized.length)
    // A password of 6 code points needs 10^8 guesses, one of 9 needs 10^9, and one of 14 needs
    // 10^10.
    val requiredGuessExponent = codePointLength.coerceIn(8, 10)
    return estimator.measure(normalized, userWords).guessesLog10 >= requiredGuessExponent - FLOAT_TOLERANCE
  }

  /** Lowercased, accent-folded words and their tokens, at least three characters long. */
  internal fun personalWords(personal: List<String>): List<String> {
    // filterNotNull drops null entries that Java callers can pass despite the Kotlin type.
    val folded = personal
      .filterNotNull()
      .map { fold(it).lowercase().trim() }
    return folded
      .flatMap { listOf(it) + it.split(NOT_LETTER_OR_DIGIT) }
      .filter { it.length >= 3 }
      .distinct()
  }

  /**
   * NFD splits accented letters into a base letter plus combining marks, which ACCENTS removes,
   * and dotless ı is mapped to i.
   */
  internal fun fold(text: String): String = Normalizer.normalize(text, Normalizer.Form.NFD)
    .replace(ACCENTS, "")
    .replace('\u0131', 'i')

  val estimator by lazy { Zxcvbn() }

  @JvmField
  val ACCENTS = "\\p{Mn}+".toRegex()

  @JvmField
  val NOT_LETTER_OR_DIGIT = "[^\\p{L}\\p{N}]+".toRegex()

  /**
   * The tolerance absorbs floating-point error when the estimate lands exactly on the threshold.
   */
  private const val FLOAT_TOLERANCE = 1e-6
}
