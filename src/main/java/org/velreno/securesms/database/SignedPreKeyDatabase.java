/*
 * Stores signed pre-key records as serialized blobs, one row per key id, and reads them back one
 * at a time or all at once. A write for an existing id replaces its row. Records whose bytes fail
 * to parse are logged, then returned as null or left out of the list.
 */
package org.velreno.securesms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;
import org.velreno.securesms.logging.Log;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * The signed pre-keys this device uploaded, by key id.
 */
public class SignedPreKeyDatabase extends Database {

  private static final String TAG = SignedPreKeyDatabase.class.getSimpleName();

  public static final String TABLE_NAME = "signed_prekeys";

  private static final String KEY_ID = "key_id";
  private static final String RECORD = "record";

  /**
   * key_id is UNIQUE ON CONFLICT REPLACE, so inserting an id again swaps in the new record.
   */
  public static final String CREATE_TABLE = "CREATE TABLE signed_prekeys (_id INTEGER PRIMARY KEY, " +
      "key_id INTEGER UNIQUE ON CONFLICT REPLACE, record BLOB NOT NULL)";

  public SignedPreKeyDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  /**
   * Returns null when no row has the id, and also when the stored blob throws IOException while
   * parsing.
   */
  public @Nullable SignedPreKeyRecord getSignedPreKey(int keyId) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {RECORD}, KEY_ID + " = ?",
                                                                    new String[] {String.valueOf(keyId)}, null, null, null))
    {
      if (cursor != null && cursor.moveToFirst()) return new SignedPreKeyRecord(cursor.getBlob(0));
    } catch (IOException e) {
      Log.w(TAG, e);
    }
    return null;
  }

  public @NonNull List<SignedPreKeyRecord> getAllSignedPreKeys() {
    List<SignedPreKeyRecord> records = new LinkedList<>();

    // There is no ORDER BY, so the list follows whatever order SQLite returns. Rows that fail to
    // parse are logged and skipped, and an empty table gives an empty list.
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {RECORD}, null, null, null, null, null)) {
      while (cursor != null && cursor.moveToNext()) {
        try {
          records.add(new SignedPreKeyRecord(cursor.getBlob(0)));
        } catch (IOException e) {
          Log.w(TAG, e);
        }
      }
    }
    return records;
  }

  public void insertSignedPreKey(int keyId, @NonNull SignedPreKeyRecord record) {
    ContentValues values = new ContentValues();
    values.put(KEY_ID, keyId);
    values.put(RECORD, record.serialize());

    // replace() removes any row with the same key id before inserting.
    databaseHelper.getWritableDatabase().replace(TABLE_NAME, null, values);
  }

  public void removeSignedPreKey(int keyId) {
    databaseHelper.getWritableDatabase().delete(TABLE_NAME, KEY_ID + " = ?", new String[] {String.valueOf(keyId)});
  }
}
