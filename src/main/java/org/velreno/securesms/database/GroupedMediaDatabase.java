package org.velreno.securesms.database;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Nullable;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;

/**
 * Media sent together as one group: per group id (the mms rows' grouped_media_id), the JSON list
 * of the group's mms ids.
 */
public class GroupedMediaDatabase extends Database {

  public static final String TABLE_NAME = "grouped_media";

  public static final String CREATE_TABLE = "CREATE TABLE grouped_media (grouped_media_id INTEGER PRIMARY KEY, content TEXT)";

  public GroupedMediaDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  /** The group of the given message as JSON, or null when it is in none. */
  public @Nullable String getGroupedMediaContent(long messageId) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().rawQuery("SELECT content FROM grouped_media WHERE grouped_media_id = " +
                                                                       "(SELECT grouped_media_id FROM mms WHERE _id = ?)",
                                                                       new String[] {String.valueOf(messageId)}))
    {
      return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
    }
  }
}
