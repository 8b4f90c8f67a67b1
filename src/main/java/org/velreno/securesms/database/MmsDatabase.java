package org.velreno.securesms.database;

import android.content.Context;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;

/**
 * The mms table: messages with attachments, quotes, shared contacts or locations, polls, exams and
 * every outgoing group message. "date" is when the row was sent, "date_received" when it arrived;
 * "msg_box" holds the type bits.
 */
public class MmsDatabase extends MessagingDatabase {

  public static final String TABLE_NAME = "mms";

  public static final String CREATE_TABLE = "CREATE TABLE mms (_id INTEGER PRIMARY KEY, order_id INTEGER DEFAULT 0, " +
      "thread_id INTEGER, date INTEGER, date_received INTEGER, msg_box INTEGER, read INTEGER DEFAULT 0, body TEXT, " +
      "part_count INTEGER DEFAULT 0, ct_l TEXT, address TEXT, address_device_id INTEGER DEFAULT 1, exp INTEGER, " +
      "m_type INTEGER, m_size INTEGER, st INTEGER, tr_id TEXT, delivery_receipt_count INTEGER DEFAULT 0, " +
      "mismatched_identities TEXT DEFAULT NULL, network_failures TEXT DEFAULT NULL, subscription_id INTEGER DEFAULT -1, " +
      "expires_in INTEGER DEFAULT 0, expire_started INTEGER DEFAULT 0, notified INTEGER DEFAULT 0, " +
      "read_receipt_count INTEGER DEFAULT 0, quote_id INTEGER DEFAULT 0, quote_author TEXT, quote_body TEXT, " +
      "quote_attachment INTEGER DEFAULT -1, quote_is_formatted_text INTEGER DEFAULT 0, " +
      "quote_original_message_group_id INTEGER DEFAULT -1, quote_original_message_poll_uuid TEXT, " +
      "quote_original_message_exam_uuid TEXT, group_body TEXT, is_link INTEGER DEFAULT 0, " +
      "is_formatted_text INTEGER DEFAULT 0, is_forward INTEGER DEFAULT 0, is_delete_messages INTEGER DEFAULT 0, " +
      "deleted_messages TEXT, shared_contacts TEXT, shared_location TEXT, shared_mentions TEXT, quote_location TEXT, " +
      "quote_contact_info TEXT, quote_mentions TEXT, edit_message_ids TEXT, edit_message_timestamp INTEGER DEFAULT -1, " +
      "is_original_message INTEGER DEFAULT 0, forward_owner TEXT, is_favorite INTEGER DEFAULT 0, " +
      "is_broadcast INTEGER DEFAULT 0, quote_deleted INTEGER DEFAULT 0, quote_edited INTEGER DEFAULT 0, previews TEXT, " +
      "member_count INTEGER DEFAULT 0, reactions TEXT, reactions_unread INTEGER DEFAULT 0, " +
      "reactions_last_seen INTEGER DEFAULT -1, read_timestamp INTEGER DEFAULT 0, mentions_self INTEGER DEFAULT 0, " +
      "send_failed_type INTEGER DEFAULT 0, contains_bad_encrypted INTEGER DEFAULT 0, server_timestamp INTEGER DEFAULT 0, " +
      "grouped_media INTEGER DEFAULT 0, grouped_media_id INTEGER DEFAULT 0, poll_uuid TEXT, exam_uuid TEXT, " +
      "scheduled_message INTEGER DEFAULT 0, scheduled_at INTEGER DEFAULT 0, is_pinned_message INTEGER DEFAULT -1, " +
      "pinned_message_received_timestamp INTEGER, is_emergency INTEGER DEFAULT 0, dangerous_urls TEXT, " +
      "quote_dangerous_urls TEXT)";

  public static final String[] CREATE_INDEXS = {
      "CREATE INDEX IF NOT EXISTS mms_thread_id_index ON mms (thread_id);",
      "CREATE INDEX IF NOT EXISTS mms_read_index ON mms (read);",
      "CREATE INDEX IF NOT EXISTS mms_thread_order_index ON mms (thread_id, order_id);",
      "CREATE INDEX IF NOT EXISTS mms_date_index ON mms (date);"
  };

  public MmsDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }
}
