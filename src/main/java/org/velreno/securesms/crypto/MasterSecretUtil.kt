/*
 * The passphrase that guards the app's data, kept as a salted PBKDF2 hash in the app's
 * preferences. isPassphraseInitialized tells whether one was ever set; changeMasterSecretPassphrase
 * replaces it once the old one matches.
 */
package org.velreno.securesms.crypto

import android.content.Context
import org.velreno.securesms.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

object MasterSecretUtil {

  private const val PREFERENCES_NAME = "SecureSMS-Preferences"
  private const val PASSPHRASE_INITIALIZED = "passphrase_initialized"
  private const val PASSPHRASE_SALT = "passphrase_salt"
  private const val PASSPHRASE_HASH = "passphrase_hash"
  private const val ITERATIONS = 10000

  @JvmStatic
  fun isPassphraseInitialized(context: Context): Boolean =
    context.getSharedPreferences(PREFERENCES_NAME, 0).getBoolean(PASSPHRASE_INITIALIZED, false)

  /** False when [oldPassphrase] is not the current one; the stored passphrase then stays. */
  @JvmStatic
  fun changeMasterSecretPassphrase(context: Context, oldPassphrase: String, newPassphrase: String): Boolean {
    val preferences = context.getSharedPreferences(PREFERENCES_NAME, 0)
    val salt = preferences.getString(PASSPHRASE_SALT, null)?.let { Base64.decode(it) } ?: return false
    val hash = preferences.getString(PASSPHRASE_HASH, null)?.let { Base64.decode(it) } ?: return false
    if (!MessageDigest.isEqual(hash, hashOf(oldPassphrase, salt))) return false

    val newSalt = ByteArray(16).also { SecureRandom().nextBytes(it) }
    preferences.edit()
      .putString(PASSPHRASE_SALT, Base64.encodeBytes(newSalt))
      .putString(PASSPHRASE_HASH, Base64.encodeBytes(hashOf(newPassphrase, newSalt)))
      .putBoolean(PASSPHRASE_INITIALIZED, true)
      .apply()
    return true
  }

  private fun hashOf(passphrase: String, salt: ByteArray): ByteArray =
    SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
      .generateSecret(PBEKeySpec(passphrase.toCharArray(), salt, ITERATIONS, 256))
      .encoded
}
