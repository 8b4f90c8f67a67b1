/*
 * Gives the database secret, making a random one the first time and keeping it in the app's
 * private preferences after that.
 */
package org.velreno.securesms.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.security.SecureRandom;

public class DatabaseSecretProvider {

  private static final String PREF_DATABASE_SECRET = "pref_database_unencrypted_secret";

  private final Context context;

  public DatabaseSecretProvider(@NonNull Context context) {
    this.context = context.getApplicationContext();
  }

  public synchronized DatabaseSecret getOrCreateDatabaseSecret() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    String            stored      = preferences.getString(PREF_DATABASE_SECRET, null);

    if (stored != null) {
      try {
        return new DatabaseSecret(stored);
      } catch (IOException e) {
        throw new AssertionError(e);
      }
    }

    byte[] secret = new byte[32];
    new SecureRandom().nextBytes(secret);

    DatabaseSecret databaseSecret = new DatabaseSecret(secret);
    preferences.edit().putString(PREF_DATABASE_SECRET, databaseSecret.asString()).commit();
    return databaseSecret;
  }
}
