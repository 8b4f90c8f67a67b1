/*
 * Stores each session as a serialized SessionRecord blob in a row keyed by the pair (address,
 * device). store overwrites any row for the same pair. Reads turn a blob that fails to parse into
 * a logged warning rather than an exception. Deletes work on one device or on every device of an
 * address.
 */
package org.velreno.securesms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;
import org.velreno.securesms.logging.Log;
import org.whispersystems.libsignal.state.SessionRecord;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sessions table: this account's Signal-protocol session with each device of each contact,
 * keyed by the contact's address and device id.
 */
public class SessionDatabase extends Database {

  private static final String TAG = SessionDatabase.class.getSimpleName();

  public static final String TABLE_NAME = "sessions";

  private static final String ADDRESS = "address";
  private static final String DEVICE  = "device";
  private static final String RECORD  = "record";

  /**
   * UNIQUE (address, device) ON CONFLICT REPLACE keeps at most one session per pair, so a second
   * store for the same pair replaces the first.
   */
  public static final String CREATE_TABLE = "CREATE TABLE sessions (_id INTEGER PRIMARY KEY, address TEXT NOT NULL, " +
      "device INTEGER NOT NULL, record BLOB NOT NULL, UNIQUE (address, device) ON CONFLICT REPLACE)";

  public SessionDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  /**
   * Returns null when the pair has no row, and also when its blob throws IOException while
   * parsing.
   */
  public @Nullable SessionRecord load(@NonNull String address, int deviceId) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {RECORD}, ADDRESS + " = ? AND " + DEVICE + " = ?",
                                                                    new String[] {address, String.valueOf(deviceId)}, null, null, null))
    {
      if (cursor != null && cursor.moveToFirst()) return new SessionRecord(cursor.getBlob(0));
    } catch (IOException e) {
      Log.w(TAG, e);
    }
    return null;
  }

  /** Every stored session of the address, by device id. */
  public @NonNull Map<Integer, SessionRecord> getAllFor(@NonNull String address) {
    // A LinkedHashMap keeps the ascending device order the query returns.
    Map<Integer, SessionRecord> sessions = new LinkedHashMap<>();

    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {DEVICE, RECORD}, ADDRESS + " = ?",
                                                                    new String[] {address}, null, null, DEVICE + " ASC"))
    {
      while (cursor != null && cursor.moveToNext()) {
        // A row that fails to parse is logged and skipped, so the map can hold fewer entries than
        // the address has rows.
        try {
          sessions.put(cursor.getInt(0), new SessionRecord(cursor.getBlob(1)));
        } catch (IOException e) {
          Log.w(TAG, e);
        }
      }
    }
    return sessions;
  }

  public void store(@NonNull String address, int deviceId, @NonNull SessionRecord record) {
    ContentValues values = new ContentValues();
    values.put(ADDRESS, address);
    values.put(DEVICE, deviceId);
    values.put(RECORD, record.serialize());

    databaseHelper.getWritableDatabase().replace(TABLE_NAME, null, values);
  }

  /**
   * Deleting a pair that has no row changes nothing.
   */
  public void delete(@NonNull String address, int deviceId) {
    databaseHelper.getWritableDatabase().delete(TABLE_NAME, ADDRESS + " = ? AND " + DEVICE + " = ?", new String[] {address, String.valueOf(deviceId)});
  }

  public void deleteAllFor(@NonNull String address) {
    databaseHelper.getWritableDatabase().delete(TABLE_NAME, ADDRESS + " = ?", new String[] {address});
  }
}
