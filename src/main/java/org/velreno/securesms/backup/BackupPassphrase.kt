/*
 * The passphrase backups are encrypted with, and for a password-derived backup key the password it
 * came from, kept in the app's preferences.
 */
package org.velreno.securesms.backup

import android.content.Context
import org.velreno.securesms.util.TextSecurePreferences

object BackupPassphrase {

  /** The stored passphrase (or backup key) and the password it was derived from, if any. */
  class Entry(val key: String, val password: String?)

  @JvmStatic
  fun get(context: Context): String? = TextSecurePreferences.getBackupPassphrase(context)

  @JvmStatic
  fun read(context: Context): Entry? = get(context)?.let { Entry(it, TextSecurePreferences.getBackupKeyPassword(context)) }

  /** A passphrase the user typed: any password kept for an earlier key goes. */
  @JvmStatic
  fun set(context: Context, passphrase: String) = set(context, passphrase, null)

  @JvmStatic
  fun set(context: Context, key: String, password: String?) {
    TextSecurePreferences.setBackupPassphrase(context, key)
    TextSecurePreferences.setBackupKeyPassword(context, password)
  }
}
