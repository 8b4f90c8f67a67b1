/*
 * Reads and writes backup-key state that lives in two places, the stored BackupPassphrase and the
 * auto flag in TextSecurePreferences. The getters return null unless the flag is on and the stored
 * value parses as an AccountBackupKey, and commit writes both places.
 */
package org.velreno.securesms.backup.key

import android.content.Context

import org.velreno.securesms.backup.BackupPassphrase
import org.velreno.securesms.util.TextSecurePreferences

/**
 * Runtime access to backup-key state.
 */
object BackupKeyManager {

  /**
   * Current key when automatic managed keys are enabled, otherwise null.
   */
  @JvmStatic
  fun getCurrentOrNull(context: Context): AccountBackupKey? {
    val entry = BackupPassphrase.get(context) ?: return null
    if (!TextSecurePreferences.isBackupKeyAuto(context)) return null
    return AccountBackupKey.fromValueOrNull(entry)
  }

  @JvmStatic
  fun getCurrentSecretOrNull(context: Context): BackupSecret? {
    // read, unlike get, returns the key together with any stored password.
    val entry = BackupPassphrase.read(context) ?: return null
    if (!TextSecurePreferences.isBackupKeyAuto(context)) return null
    val backupKey = AccountBackupKey.fromValueOrNull(entry.key) ?: return null
    // A stored password makes the result a Password secret; otherwise it is Auto with the parsed
    // key.
    return entry.password
      ?.let { BackupSecret.Password(it) }
      ?: BackupSecret.Auto(backupKey)
  }

  @JvmStatic
  fun hasStoredPassword(context: Context): Boolean = runCatching { getCurrentSecretOrNull(context) is BackupSecret.Password }.getOrDefault(false)

  @JvmStatic
  fun hasStoredRecord(context: Context): Boolean = TextSecurePreferences.getBackupPassphrase(context) != null ||
    TextSecurePreferences.getEncryptedBackupPassphrase(context) != null

  /** True if auto-key mode is on and a passphrase record is stored. */
  @JvmStatic
  fun hasKey(context: Context): Boolean = TextSecurePreferences.isBackupKeyAuto(context) && hasStoredRecord(context)

  /**
   * Adopt a key as the current one. The key is recorded through the backup
   * passphrase and marked auto.
   *
   * @param password stored alongside the key when non-null.
   */
  @JvmStatic
  fun commit(context: Context, key: AccountBackupKey, password: String?) {
    // The passphrase is written before the auto flag, so the flag is never set ahead of the key it
    // refers to.
    BackupPassphrase.set(context, key.value, password)
    TextSecurePreferences.setBackupKeyAuto(context, true)
  }
}
