/*
 * Checks how the database secret is held in default shared preferences. Opening the database must
 * leave no plain secret stored. A plain secret planted under the old key must be returned
 * unchanged, removed from preferences, and then returned again from its sealed form.
 */
package org.velreno.securesms.crypto

import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.database.DatabaseFactory

@RunWith(RobolectricTestRunner::class)
class DatabaseSecretProviderTest {

  @Test
  fun theDatabaseSecretIsKeptSealedAndAPlainOneFromBeforeIsSealedInItsPlace() {
    val app = RuntimeEnvironment.getApplication()
    val preferences = PreferenceManager.getDefaultSharedPreferences(app)
    // Opening the writable database creates the secret through the provider, so afterwards only a
    // sealed copy may exist.
    DatabaseFactory.getWritableDatabase(app)
    assertFalse(preferences.contains("pref_database_unencrypted_secret"))

    val plain = DatabaseSecret(ByteArray(32) { it.toByte() }).asString()
    // The sealed entry is removed first so the provider has only the plain one to read; commit()
    // writes synchronously, so the provider sees it at once.
    preferences.edit().remove("pref_database_encrypted_secret").putString("pref_database_unencrypted_secret", plain).commit()
    assertEquals(plain, DatabaseSecretProvider(app).getOrCreateDatabaseSecret().asString())
    assertFalse(preferences.contains("pref_database_unencrypted_secret"))
    // A new provider instance can now read only the sealed entry, and it must still yield the same
    // bytes.
    assertEquals(plain, DatabaseSecretProvider(app).getOrCreateDatabaseSecret().asString())
  }
}
