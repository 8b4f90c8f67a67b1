/*
 * Derives the backup id sent to the server for a passphrase: an auto key must parse as an
 * AccountBackupKey and uses its derived hex id, while a manual passphrase is hashed and written as
 * condensed hex.
 */
package org.velreno.securesms.backup.key

import org.velreno.securesms.util.Hex
import org.velreno.securesms.util.Util
import java.security.NoSuchAlgorithmException

/**
 * The backup id a passphrase authenticates with.
 */
object BackupKeyCrypto {
  @JvmStatic
  @Throws(NoSuchAlgorithmException::class)
  fun serverBackupId(passphrase: String, isAuto: Boolean): String = if (isAuto) {
    // checkNotNull throws IllegalStateException when the auto passphrase does not parse.
    checkNotNull(AccountBackupKey.fromValueOrNull(passphrase)) { "Auto backup key is not canonical" }.deriveBackupIdHex()
  } else {
    Hex.toStringCondensed(Util.calculateHash(passphrase))
  }
}
