/*
 * Stores small typed settings in an encrypted SQLCipher table of key, text value and type tag,
 * reached through one lazily built shared instance. getInstance opens the writable database first,
 * so that on a fresh file onCreate creates the table and copies the listed keys out of the default
 * SharedPreferences. Only then does it call removeOldPreferencesIfNeeded, which deletes those keys
 * there and records a completion flag in the table. Typed getters read through getString and parse
 * the stored text, and typed setters write through insertOrUpdate. deleteDatabase closes the
 * cached handles and clears the instance before removing the file.
 */
package org.velreno.securesms.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.velreno.securesms.crypto.DatabaseSecret;
import org.velreno.securesms.database.helpers.SnapshotDatabaseErrorHandler;
import org.velreno.securesms.crypto.DatabaseSecretProvider;
import org.velreno.securesms.logging.Log;

/**
 * A simple encrypted key-value store. Every value is kept as text together with a type tag
 * ("string", "int" or "boolean"). On creation it takes over a fixed set of values from the
 * default SharedPreferences, which are removed from there afterwards.
 */
public class KeyValueDatabase extends SQLiteOpenHelper {

  private static final String TAG = "KeyValueDatabase";

  private static final String DATABASE_NAME  = "ulak-key-value.db";
  private static final int    DATABASE_VERSION = 1;

  public final Context        context;
  public final DatabaseSecret databaseSecret;

  /**
   * Volatile so the unlocked first check in getInstance sees a fully built object; it is assigned
   * only after the database is opened and the preference cleanup has run, so no thread gets an
   * instance mid-migration.
   */
  public static volatile KeyValueDatabase instance;

  /**
   * Cached handles, reopened with the secret by the getters below whenever they are null or
   * closed, so reads and writes reuse one connection instead of opening per call.
   */
  public SQLiteDatabase readableDb;
  public SQLiteDatabase writableDb;

  public static KeyValueDatabase getInstance(@NonNull Context context) {
    if (instance == null) {
      synchronized (KeyValueDatabase.class) {
        if (instance == null) {
          Context                applicationContext = context.getApplicationContext();
          DatabaseSecretProvider secretProvider     = new DatabaseSecretProvider(applicationContext);

          KeyValueDatabase databaseInstance = new KeyValueDatabase(applicationContext, secretProvider.getOrCreateDatabaseSecret());
          // Opening here runs onCreate on a new file, which copies the preferences; doing it
          // before the removal below keeps values from being deleted before they are copied.
          databaseInstance.getWritableDatabase();
          databaseInstance.removeOldPreferencesIfNeeded();
          instance = databaseInstance;
        }
      }
    }
    return instance;
  }

  public KeyValueDatabase(@NonNull Context context, @NonNull DatabaseSecret databaseSecret) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION, new SqlCipherDatabaseHook(),
          new SnapshotDatabaseErrorHandler(context, DATABASE_NAME));

    this.context        = context.getApplicationContext();
    this.databaseSecret = databaseSecret;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Log.i(TAG, "onCreate()");

    // key is the primary key, which makes the CONFLICT_REPLACE insert in insertOrUpdate overwrite
    // the row of an existing key; value may be NULL, the type tag may not.
    db.execSQL("CREATE TABLE key_value(key TEXT PRIMARY KEY, value TEXT, type TEXT NOT NULL)");
    // Uses the handle passed to onCreate rather than getWritableDatabase, which is still in the
    // middle of opening; this runs only when the file is first created.
    migrateFromSharedPreferences(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i(TAG, "onUpgrade(" + oldVersion + ", " + newVersion + ")");
  }

  public SQLiteDatabase getReadableDatabase() {
    if (readableDb == null || !readableDb.isOpen()) {
      // The secret's string form is passed as the SQLCipher passphrase on every reopen.
      readableDb = super.getReadableDatabase(databaseSecret.asString());
    }

    return readableDb;
  }

  public SQLiteDatabase getWritableDatabase() {
    if (writableDb == null || !writableDb.isOpen()) {
      writableDb = super.getWritableDatabase(databaseSecret.asString());
    }

    return writableDb;
  }

  /**
   * Deletes the entire database from disk and resets the singleton to null.
   */
  public static void deleteDatabase(@NonNull Context context) {
    // Holds the same lock as getInstance, so no new instance can be built while the file is being
    // closed and deleted.
    synchronized (KeyValueDatabase.class) {
      if (instance != null) {
        try {
          if (instance.writableDb != null && instance.writableDb.isOpen()) {
            instance.writableDb.close();
          }
          if (instance.readableDb != null && instance.readableDb.isOpen()) {
            instance.readableDb.close();
          }
          instance.close();
        } catch (Exception e) {
          Log.w(TAG, "Error closing KeyValueDatabase before delete", e);
        }
        // With the reference gone, the next getInstance builds a fresh file, which reruns onCreate
        // and the preference copy.
        instance = null;
      }
      context.getApplicationContext().deleteDatabase(DATABASE_NAME);
    }
  }

  @Nullable
  public String getString(@NonNull String key, @Nullable String defaultValue) {
    // A lookup by primary key yields at most one row; any failure, including an open error, is
    // logged and the default returned.
    try (Cursor cursor = getReadableDatabase().query("key_value", new String[] { "value" }, "key = ?", new String[] { key }, null, null, null)) {
      if (cursor != null && cursor.moveToFirst()) {
        String value = cursor.getString(0);
        // A stored NULL, as written by putString(key, null), also reads back as defaultValue.
        return value != null ? value : defaultValue;
      }
    } catch (Exception e) {
      Log.w(TAG, "Error reading key: " + key, e);
    }

    return defaultValue;
  }

  public void putString(@NonNull String key, @Nullable String value) {
    insertOrUpdate(getWritableDatabase(), key, value, "string");
  }

  public boolean getBoolean(@NonNull String key, boolean defaultValue) {
    String string = getString(key, null);
    if (string == null) {
      return defaultValue;
    }

    // Accepts "1" as written by putBoolean, or "true" in any letter case; any other text such as
    // "0" or "yes" gives false.
    return "1".equals(string) || "true".equalsIgnoreCase(string);
  }

  public void putBoolean(@NonNull String key, boolean value) {
    insertOrUpdate(getWritableDatabase(), key, value ? "1" : "0", "boolean");
  }

  public int getInt(@NonNull String key, int defaultValue) {
    String string = getString(key, null);
    if (string != null) {
      try {
        // For example "42" gives 42, while "abc" or "3000000000", which overflows an int, fall
        // through to defaultValue.
        return Integer.parseInt(string);
      } catch (NumberFormatException e) {
        // Ignored
      }
    }

    return defaultValue;
  }

  public void putInt(@NonNull String key, int value) {
    insertOrUpdate(getWritableDatabase(), key, String.valueOf(value), "int");
  }

  public static void insertOrUpdate(@NonNull SQLiteDatabase db, @NonNull String key, @Nullable String value, @NonNull String type) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("key", key);
    contentValues.put("value", value);
    contentValues.put("type", type);

    // The replace deletes any row with the same key and inserts the new one, so a key holds one
    // value and one type tag at a time.
    db.insertWithOnConflict("key_value", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
  }

  /**
   * Runs inside onCreate, so it copies once per new file; the contains() checks keep absent keys
   * from creating rows filled with the getters' fallback values.
   */
  public final void migrateFromSharedPreferences(@NonNull SQLiteDatabase db) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

    for (String key : MIGRATED_STRING_PREFS) {
      if (sharedPreferences.contains(key)) {
        try {
          insertOrUpdate(db, key, sharedPreferences.getString(key, null), "string");
        } catch (ClassCastException e) {
          // A key stored under another type throws ClassCastException; it is logged and skipped so
          // the remaining keys still copy.
          Log.w(TAG, "Type mismatch migrating string pref: " + key, e);
        }
      }
    }

    for (String key : MIGRATED_INT_PREFS) {
      if (sharedPreferences.contains(key)) {
        try {
          insertOrUpdate(db, key, String.valueOf(sharedPreferences.getInt(key, 0)), "int");
        } catch (ClassCastException e) {
          Log.w(TAG, "Type mismatch migrating int pref: " + key, e);
        }
      }
    }

    for (String key : MIGRATED_BOOLEAN_PREFS) {
      if (sharedPreferences.contains(key)) {
        try {
          insertOrUpdate(db, key, sharedPreferences.getBoolean(key, false) ? "1" : "0", "boolean");
        } catch (ClassCastException e) {
          Log.w(TAG, "Type mismatch migrating boolean pref: " + key, e);
        }
      }
    }

    Log.i(TAG, "Successfully migrated preferences to key-value database");
  }

  public final void removeOldPreferencesIfNeeded() {
    // The completion flag lives in this table, so it disappears with the file in deleteDatabase.
    String setKey = "sp_migration_complete";

    if (!getBoolean(setKey, false)) {
      SharedPreferences.Editor sharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();

      for (String key : MIGRATED_STRING_PREFS) sharedPrefsEditor.remove(key);
      for (String key : MIGRATED_INT_PREFS) sharedPrefsEditor.remove(key);
      for (String key : MIGRATED_BOOLEAN_PREFS) sharedPrefsEditor.remove(key);

      // commit writes synchronously before the flag is set; if the process stops in between, the
      // next launch repeats the removal, and removing keys already gone has no effect.
      sharedPrefsEditor.commit();

      putBoolean(setKey, true);

      Log.i(TAG, "Removed migrated preferences from SharedPreferences");
    }
  }

  /**
   * A set of string preferences that were migrated to their own database and should be deleted from
   * preferences.
   */
  public static final String[] MIGRATED_STRING_PREFS = new String[] {
      "pref_local_number",
      "pref_local_name",
      "pref_local_lastname",
      "pref_local_uuid",
      "pref_profile_key",
      "pref_profile_name",
      "profile_about",
      "pref_signature",
      "pref_signaling_key",
      "pref_gcm_password",
      "pref_backup_passphrase",
      "pref_encrypted_backup_passphrase",
      "pref_gcm_registration_id",
      "pref_bot_password",
      "pref_baykar_link_devices_code",
      "pref_baykar_link_devices_password"
  };

  /**
   * A set of int preferences that were migrated to their own database and should be deleted from
   * preferences.
   */
  public static final String[] MIGRATED_INT_PREFS = new String[] {
      "pref_local_registration_id",
      "pref_profile_avatar_id",
      "pref_thumbnail_avatar_id",
      "pref_next_pre_key_id",
      "pref_active_signed_pre_key_id",
      "pref_next_signed_pre_key_id",
  };

  public static final String[] MIGRATED_BOOLEAN_PREFS = new String[] {
      "pref_is_signature_verified",
      "pref_is_admin"
  };
}
