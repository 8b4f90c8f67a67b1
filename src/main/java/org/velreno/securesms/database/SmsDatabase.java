package org.velreno.securesms.database;

import android.content.ContentValues;
import android.content.Context;

import androidx.annotation.Nullable;

import net.sqlcipher.database.SQLiteDatabase;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;
import org.velreno.securesms.sms.OutgoingTextMessage;

/**
 * The sms table: text messages, call log entries and system notices of a thread. "date" is when
 * the row was received, "date_sent" when it was sent.
 */
public class SmsDatabase extends MessagingDatabase {

  public static final String TABLE_NAME = "sms";

  public static final String CREATE_TABLE = "CREATE TABLE sms (_id INTEGER PRIMARY KEY, order_id INTEGER DEFAULT 0, " +
      "thread_id INTEGER, address TEXT, address_device_id INTEGER DEFAULT 1, date INTEGER, date_sent INTEGER, " +
      "protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, " +
      "reply_path_present INTEGER, delivery_receipt_count INTEGER DEFAULT 0, subject TEXT, body TEXT, " +
      "mismatched_identities TEXT DEFAULT NULL, service_center TEXT, subscription_id INTEGER DEFAULT -1, " +
      "expires_in INTEGER DEFAULT 0, expire_started INTEGER DEFAULT 0, notified INTEGER DEFAULT 0, " +
      "read_receipt_count INTEGER DEFAULT 0, group_body TEXT, is_link INTEGER DEFAULT 0, " +
      "is_formatted_text INTEGER DEFAULT 0, is_forward INTEGER DEFAULT 0, is_delete_messages INTEGER DEFAULT 0, " +
      "deleted_messages TEXT, call_duration INTEGER DEFAULT 0, call_id TEXT, edit_message_ids TEXT, " +
      "edit_message_timestamp INTEGER DEFAULT -1, is_original_message INTEGER DEFAULT 0, forward_owner TEXT, " +
      "is_favorite INTEGER DEFAULT 0, is_broadcast INTEGER DEFAULT 0, member_count INTEGER DEFAULT 0, " +
      "reactions TEXT, reactions_unread INTEGER DEFAULT 0, reactions_last_seen INTEGER DEFAULT -1, " +
      "read_timestamp INTEGER DEFAULT 0, send_failed_type INTEGER DEFAULT 0, contains_bad_encrypted INTEGER DEFAULT 0, " +
      "server_timestamp INTEGER DEFAULT 0, system_message_owner INTEGER DEFAULT 0, group_call_members TEXT, " +
      "scheduled_message INTEGER DEFAULT 0, auto_reply_message INTEGER DEFAULT 0, scheduled_at INTEGER DEFAULT 0, " +
      "is_pinned_message INTEGER DEFAULT -1, pinned_message_received_timestamp INTEGER, " +
      "is_emergency INTEGER DEFAULT 0, dangerous_urls TEXT)";

  public static final String[] CREATE_INDEXS = {
      "CREATE INDEX IF NOT EXISTS sms_thread_id_index ON sms (thread_id);",
      "CREATE INDEX IF NOT EXISTS sms_read_index ON sms (read);",
      "CREATE INDEX IF NOT EXISTS sms_thread_order_index ON sms (thread_id, order_id);",
      "CREATE INDEX IF NOT EXISTS sms_date_sent_index ON sms (date_sent);"
  };

  public SmsDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  /**
   * Stores an outgoing text as being sent, next in the thread's order, and refreshes the thread.
   * An edit names the rows it replaces (editMessageIds) and the time it was made; -1 is no edit.
   */
  public long insertMessageOutbox(@Nullable SQLiteDatabase database, long threadId, OutgoingTextMessage message, long date,
                                  @Nullable String editMessageIds, long editMessageTimestamp, long serverTimestamp,
                                  boolean scheduledMessage)
  {
    SQLiteDatabase db      = database != null ? database : databaseHelper.getWritableDatabase();
    ThreadDatabase threads = DatabaseFactory.getThreadDatabase(context);
    long           orderId = threads.getOrderCount(threadId) + 1;

    ContentValues values = new ContentValues();
    values.put("address", message.getRecipient().getAddress().serialize());
    values.put("thread_id", threadId);
    values.put("body", message.getMessageBody());
    values.put("date", System.currentTimeMillis());
    values.put("date_sent", date);
    values.put("read", 1);
    values.put("type", Types.getOutgoingSendingType(message.isSecureMessage()));
    values.put("subscription_id", message.getSubscriptionId());
    values.put("expires_in", message.getExpiresIn());
    values.put("is_formatted_text", message.isFormattedText() ? 1 : 0);
    values.put("is_link", message.isLink() ? 1 : 0);
    values.put("forward_owner", message.getOwner());
    values.put("edit_message_ids", editMessageIds);
    values.put("edit_message_timestamp", editMessageTimestamp);
    values.put("server_timestamp", serverTimestamp);
    values.put("scheduled_message", scheduledMessage ? 1 : 0);
    values.put("order_id", orderId);

    long messageId = db.insert(TABLE_NAME, "address", values);

    threads.setOrderCount(db, threadId, orderId);
    threads.update(db, threadId, true);
    threads.setLastSeen(db, threadId);
    threads.setHasSent(db, threadId, true);
    notifyConversationListeners(threadId);

    return messageId;
  }

  public void markAsSent(long messageId, boolean isSecure) {
    markAsSent(null, messageId, isSecure);
  }

  /** Moves the row from sending to sent, as a push message when it went encrypted. */
  public void markAsSent(@Nullable SQLiteDatabase database, long messageId, boolean isSecure) {
    SQLiteDatabase db   = database != null ? database : databaseHelper.getWritableDatabase();
    long           mask = Types.BASE_TYPE_MASK;
    long           bits = Types.BASE_SENT_TYPE | (isSecure ? Types.PUSH_MESSAGE_BIT | Types.SECURE_MESSAGE_BIT : 0);

    db.execSQL("UPDATE sms SET type = (type & ~?) | ? WHERE _id = ?", new Object[] {mask, bits, messageId});

    long threadId = getThreadIdForMessage(db, messageId);
    DatabaseFactory.getThreadDatabase(context).update(db, threadId, false);
    notifyConversationListeners(threadId);
  }

  private long getThreadIdForMessage(SQLiteDatabase db, long messageId) {
    try (android.database.Cursor cursor = db.query(TABLE_NAME, new String[] {"thread_id"}, "_id = ?",
                                                   new String[] {String.valueOf(messageId)}, null, null, null))
    {
      return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
    }
  }
}
