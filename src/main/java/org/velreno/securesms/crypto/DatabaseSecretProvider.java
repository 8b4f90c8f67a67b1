/*
 * Gives the database secret, making a random one the first time and keeping it in the app's
 * private preferences after that, its string form sealed with the key store's key
 * (KeyStoreHelper). A secret kept in plain text by an earlier version is sealed on first use and
 * its plain copy removed.
 */
package org.velreno.securesms.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class DatabaseSecretProvider {

  private static final String PREF_DATABASE_SECRET        = "pref_database_unencrypted_secret";
  private static final String PREF_DATABASE_SEALED_SECRET = "pref_database_encrypted_secret";

  private final Context context;

  public DatabaseSecretProvider(@NonNull Context context) {
    this.context = context.getApplicationContext();
  }

  public synchronized DatabaseSecret getOrCreateDatabaseSecret() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    String            sealed      = preferences.getString(PREF_DATABASE_SEALED_SECRET, null);
    String            stored      = preferences.getString(PREF_DATABASE_SECRET, null);

    if (sealed != null || stored != null) {
      try {
        if (sealed != null) return new DatabaseSecret(new String(KeyStoreHelper.unseal(KeyStoreHelper.SealedData.fromString(sealed)), StandardCharsets.UTF_8));
        return seal(preferences, new DatabaseSecret(stored));
      } catch (IOException e) {
        throw new AssertionError(e);
      }
    }

    byte[] secret = new byte[32];
    new SecureRandom().nextBytes(secret);

    return seal(preferences, new DatabaseSecret(secret));
  }

  private static DatabaseSecret seal(@NonNull SharedPreferences preferences, @NonNull DatabaseSecret databaseSecret) {
    preferences.edit()
               .putString(PREF_DATABASE_SEALED_SECRET, KeyStoreHelper.seal(databaseSecret.asString().getBytes(StandardCharsets.UTF_8)).serialize())
               .remove(PREF_DATABASE_SECRET)
               .commit();
    return databaseSecret;
  }
}
