package org.velreno.securesms.database;

import android.content.Context;

import androidx.annotation.Nullable;

import net.sqlcipher.database.SQLiteDatabase;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;

/**
 * What was typed in a conversation and not yet sent: one row per draft of a thread.
 */
public class DraftDatabase extends Database {

  public static final String TABLE_NAME = "drafts";

  public static final String CREATE_TABLE = "CREATE TABLE drafts (_id INTEGER PRIMARY KEY, thread_id INTEGER, type TEXT, value TEXT)";

  public DraftDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  public void clearDrafts(@Nullable SQLiteDatabase database, long threadId) {
    SQLiteDatabase db = database != null ? database : databaseHelper.getWritableDatabase();
    db.delete(TABLE_NAME, "thread_id = ?", new String[] {String.valueOf(threadId)});
  }
}
