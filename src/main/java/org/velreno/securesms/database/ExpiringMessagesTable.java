/*
 * Reads each conversation's message lifetime from a one-column table keyed by address.
 */
package org.velreno.securesms.database;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;

/**
 * How long messages of each conversation live, by the conversation's address; 0 is forever.
 */
public class ExpiringMessagesTable extends Database {

  public static final String TABLE_NAME = "expiring_messages";

  /**
   * address is the primary key, so each conversation has at most one expire_time.
   */
  public static final String CREATE_TABLE = "CREATE TABLE expiring_messages (address TEXT PRIMARY KEY, expire_time INTEGER DEFAULT 0)";

  public ExpiringMessagesTable(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  public long getExpireTime(@NonNull String address) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"expire_time"}, "address = ?",
                                                                    new String[] {address}, null, null, null))
    {
      // No row for the address gives 0, the same as the column default, so an unknown conversation
      // reads as never expiring.
      return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
    }
  }
}
