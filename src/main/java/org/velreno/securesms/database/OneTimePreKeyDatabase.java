/*
 * Stores, reads and deletes one-time pre-key records as serialized blobs, one row per key id. A
 * write for an id already present replaces the old row, through both replace() and the table's ON
 * CONFLICT REPLACE on key_id. A read yields null when the row is missing or when its bytes do not
 * parse.
 */
package org.velreno.securesms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;
import org.velreno.securesms.logging.Log;
import org.whispersystems.libsignal.state.PreKeyRecord;

import java.io.IOException;

/**
 * The one-time pre-keys this device uploaded, by key id; each is used once by a contact starting a
 * session and then removed.
 */
public class OneTimePreKeyDatabase extends Database {

  private static final String TAG = OneTimePreKeyDatabase.class.getSimpleName();

  public static final String TABLE_NAME = "one_time_prekeys";

  private static final String KEY_ID = "key_id";
  private static final String RECORD = "record";

  /**
   * key_id is UNIQUE ON CONFLICT REPLACE, so storing the same id twice keeps only the second
   * record.
   */
  public static final String CREATE_TABLE = "CREATE TABLE one_time_prekeys (_id INTEGER PRIMARY KEY, " +
      "key_id INTEGER UNIQUE ON CONFLICT REPLACE, record BLOB NOT NULL)";

  public OneTimePreKeyDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  /**
   * Returns null when no row has the id, and also when the stored blob throws IOException while
   * being parsed; the parse failure is logged.
   */
  public @Nullable PreKeyRecord getPreKey(int keyId) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {RECORD}, KEY_ID + " = ?",
                                                                    new String[] {String.valueOf(keyId)}, null, null, null))
    {
      if (cursor != null && cursor.moveToFirst()) return new PreKeyRecord(cursor.getBlob(0));
    } catch (IOException e) {
      Log.w(TAG, e);
    }
    return null;
  }

  /**
   * replace() removes any row with this key id before inserting, so the call works for both a new
   * id and an existing one.
   */
  public void insertPreKey(int keyId, @NonNull PreKeyRecord record) {
    ContentValues values = new ContentValues();
    values.put(KEY_ID, keyId);
    values.put(RECORD, record.serialize());

    databaseHelper.getWritableDatabase().replace(TABLE_NAME, null, values);
  }

  /**
   * Deleting an id that has no row changes nothing.
   */
  public void removePreKey(int keyId) {
    databaseHelper.getWritableDatabase().delete(TABLE_NAME, KEY_ID + " = ?", new String[] {String.valueOf(keyId)});
  }
}
