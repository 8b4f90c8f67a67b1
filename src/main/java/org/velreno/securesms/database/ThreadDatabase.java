package org.velreno.securesms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Nullable;

import net.sqlcipher.database.SQLiteDatabase;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;
import org.velreno.securesms.recipients.Recipient;

/**
 * The thread table: one row per conversation, keyed by the conversation's address
 * ("recipient_ids"), with the snippet, counts and flags the conversation list shows.
 */
public class ThreadDatabase extends Database {

  public static final String TABLE_NAME = "thread";

  /** Distribution type of an ordinary conversation, the one a thread gets unless told. */
  private static final int DEFAULT_DISTRIBUTION_TYPE = 2;

  public static final String CREATE_TABLE = "CREATE TABLE thread (_id INTEGER PRIMARY KEY, date INTEGER DEFAULT 0, " +
      "message_count INTEGER DEFAULT 0, recipient_ids TEXT UNIQUE, snippet TEXT, sender_name TEXT, " +
      "snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1, unread_count INTEGER DEFAULT 0, type INTEGER DEFAULT 0, " +
      "error INTEGER DEFAULT 0, snippet_type INTEGER DEFAULT 0, snippet_uri TEXT DEFAULT NULL, " +
      "archived INTEGER DEFAULT 0, status INTEGER DEFAULT 0, delivery_receipt_count INTEGER DEFAULT 0, " +
      "expires_in INTEGER DEFAULT 0, last_seen INTEGER DEFAULT 0, read_receipt_count INTEGER DEFAULT 0, " +
      "message_id INTEGER DEFAULT 0, member_count INTEGER DEFAULT 0, pinned INTEGER DEFAULT 0, " +
      "snippet_content_type TEXT DEFAULT NULL, is_formatted_text INTEGER DEFAULT 0, file_name TEXT DEFAULT NULL, " +
      "is_favorite INTEGER DEFAULT 0, self_mention_count INTEGER DEFAULT 0, has_sent INTEGER DEFAULT 0, " +
      "order_count INTEGER DEFAULT 0, last_pinned_sync_timestamp INTEGER DEFAULT 0)";

  public static final String[] CREATE_INDEXS = {
      "CREATE INDEX IF NOT EXISTS thread_recipient_ids_index ON thread (recipient_ids);",
      "CREATE INDEX IF NOT EXISTS archived_count_index ON thread (archived, message_count);"
  };

  public ThreadDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  /** The thread of the recipient's address, or -1 when there is none yet. */
  public long getThreadIdIfExistsFor(Recipient recipient) {
    SQLiteDatabase db = databaseHelper.getReadableDatabase();

    try (Cursor cursor = db.query(TABLE_NAME, new String[] {"_id"}, "recipient_ids = ?",
                                  new String[] {recipient.getAddress().serialize()}, null, null, null))
    {
      if (cursor != null && cursor.moveToFirst()) return cursor.getLong(0);
    }

    return -1;
  }

  public long getThreadIdFor(Recipient recipient) {
    return getThreadIdFor(recipient, DEFAULT_DISTRIBUTION_TYPE);
  }

  /** The thread of the recipient's address, made with the given distribution type when missing. */
  public long getThreadIdFor(Recipient recipient, int distributionType) {
    long threadId = getThreadIdIfExistsFor(recipient);
    if (threadId != -1) return threadId;

    ContentValues values = new ContentValues();
    values.put("date", System.currentTimeMillis());
    values.put("recipient_ids", recipient.getAddress().serialize());
    values.put("type", distributionType);
    values.put("message_count", 0);

    threadId = databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
    notifyConversationListListeners();
    return threadId;
  }

  public @Nullable Recipient getRecipientForThreadId(long threadId) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"recipient_ids"}, "_id = ?",
                                                                    new String[] {String.valueOf(threadId)}, null, null, null))
    {
      if (cursor != null && cursor.moveToFirst()) {
        return Recipient.from(context, Address.fromSerialized(cursor.getString(0)), false);
      }
    }

    return null;
  }
}
