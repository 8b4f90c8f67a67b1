package org.velreno.securesms.database;

import android.content.Context;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;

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
}
