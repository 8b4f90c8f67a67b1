/*
 * What the user keeps to open their backups: the generated key, or the password the key is
 * derived from. Each kind says how it is shown, previewed, copied, saved and put in a QR code.
 */
package org.velreno.securesms.backup.key

sealed class BackupSecret {

  abstract val mode: BackupKeyMode

  abstract fun displayText(): String

  /** A glimpse that tells the user which secret this is without revealing it. */
  abstract fun previewText(): String

  abstract fun copyText(): String

  /** The value saved in the password manager. */
  abstract fun credentialValue(): String

  abstract fun qrPayload(): String

  data class Auto(val key: AccountBackupKey) : BackupSecret() {
    override val mode: BackupKeyMode get() = BackupKeyMode.AUTO_KEY
    override fun displayText(): String = key.chunkedForDisplay()
    override fun previewText(): String = key.formatForDisplay().take(4) + " " + "•".repeat(4)
    override fun copyText(): String = key.formatForCopy()
    override fun credentialValue(): String = key.formatForCopy()
    override fun qrPayload(): String = key.value
  }

  data class Password(val password: String) : BackupSecret() {
    override val mode: BackupKeyMode get() = BackupKeyMode.PASSWORD
    override fun displayText(): String = password
    override fun previewText(): String = "•".repeat(password.length)
    override fun copyText(): String = password
    override fun credentialValue(): String = password
    override fun qrPayload(): String = password
  }
}
