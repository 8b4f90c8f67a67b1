/*
 * Checks the backup key's parts without any screen. BackupPasswordKdf turns a password and an
 * account number into a key, BackupKeyManager stores that key with its secret, and
 * AccountBackupKey reads back its own display text. The first test also ties the stored key to the
 * server backup id that BackupKeyCrypto derives from it.
 */
package org.velreno.securesms.backup.key

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BackupKeyTest {

  private val context = RuntimeEnvironment.getApplication()

  @Test
  fun aPasswordDerivesTheSameKeyForItsAccountOnlyAndIsKeptWithIt() {
    // The spaced and unspaced forms of the same number give equal keys, so the number is
    // normalised before derivation. Changing one password character or one digit gives a different
    // key.
    val key = BackupPasswordKdf.deriveKey("Correct-Horse-7", "+90 555 000 0041", Argon2Native)!!
    assertEquals(key, BackupPasswordKdf.deriveKey("Correct-Horse-7", "+905550000041", Argon2Native))
    assertNotEquals(key, BackupPasswordKdf.deriveKey("Correct-Horse-8", "+905550000041", Argon2Native))
    assertNotEquals(key, BackupPasswordKdf.deriveKey("Correct-Horse-7", "+905550000042", Argon2Native))
    // A password below the length rule yields null instead of a key.
    assertNull(BackupPasswordKdf.deriveKey("short", "+905550000041", Argon2Native))

    BackupKeyManager.commit(context, key, "Correct-Horse-7")
    assertEquals(BackupSecret.Password("Correct-Horse-7"), BackupKeyManager.getCurrentSecretOrNull(context))
    // The id the key derives for itself must equal the one BackupKeyCrypto computes from the
    // stored key's value.
    assertEquals(key.deriveBackupIdHex(), BackupKeyCrypto.serverBackupId(BackupKeyManager.getCurrentOrNull(context)!!.value, true))
  }

  @Test
  fun aKeyReadsBackFromItsDisplayedFormAndPasswordsMeetEveryRule() {
    val key = AccountBackupKey.generate()
    assertEquals(key, AccountBackupKey.parseOrNull(key.chunkedForDisplay()))
    assertEquals(key, AccountBackupKey.parseOrNull(BackupSecret.Auto(key).copyText()))

    assertTrue(BackupPasswordKdf.meetsRules("Abcdefgh1!"))
    // "Abcdefgh12" satisfies every rule except SPECIAL, so subtracting the satisfied rules from
    // all rules leaves only that one.
    assertEquals(setOf(BackupPasswordKdf.Rule.SPECIAL), BackupPasswordKdf.Rule.entries.toSet() - BackupPasswordKdf.satisfiedRules("Abcdefgh12"))
    // This has the same length and character classes as the passing example, with one letter
    // swapped for a space, so the space alone makes it fail.
    assertFalse(BackupPasswordKdf.meetsRules("Abcdefg 1!"))
  }
}
