/*
 * Holds what the sms and mms tables share: two static readers that copy a cursor row's extra
 * columns and identity-mismatch JSON onto a message record, and two small value types.
 * MmsDatabase's Reader builds a record first and then calls readColumns and readMismatches on it.
 * Both therefore expect a cursor positioned on a row that has these columns. SyncMessageId names a
 * message by sender address and sent time for receipt matching, and InsertResult pairs a new row
 * id with the thread it went into.
 */
package org.velreno.securesms.database;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velreno.securesms.database.documents.IdentityKeyMismatch;
import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;
import org.velreno.securesms.database.model.MessageRecord;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.util.Base64;
import org.whispersystems.libsignal.IdentityKey;

/**
 * What the sms and mms tables share: the ids a sent message is found by again, and what an insert
 * hands back.
 */
public abstract class MessagingDatabase extends Database implements MmsSmsColumns {

  public MessagingDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  /** Sets the app's own columns of a message row, the same in sms and mms, on its record. */
  static void readColumns(MessageRecord record, Cursor cursor) {
    record.setOrderId(cursor.getLong(cursor.getColumnIndexOrThrow("order_id")));
    record.setRead(cursor.getInt(cursor.getColumnIndexOrThrow("read")) == 1);
    record.setReadTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("read_timestamp")));
    record.setLink(cursor.getInt(cursor.getColumnIndexOrThrow("is_link")) == 1);
    record.setFormattedText(cursor.getInt(cursor.getColumnIndexOrThrow("is_formatted_text")) == 1);
    record.setMessageDeleted(cursor.getInt(cursor.getColumnIndexOrThrow("is_delete_messages")) == 1);
    if (cursor.getColumnIndex("deleted_messages") >= 0) record.setDeletedMessages(cursor.getString(cursor.getColumnIndex("deleted_messages")));
    record.setEditMessageIds(cursor.getString(cursor.getColumnIndexOrThrow("edit_message_ids")));
    record.setEditTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("edit_message_timestamp")));
    record.setOriginalMessage(cursor.getInt(cursor.getColumnIndexOrThrow("is_original_message")) == 1);
    record.setForwardOwner(cursor.getString(cursor.getColumnIndexOrThrow("forward_owner")));
    record.setFavorite(cursor.getInt(cursor.getColumnIndexOrThrow("is_favorite")) == 1);
    record.setBroadcast(cursor.getInt(cursor.getColumnIndexOrThrow("is_broadcast")) == 1);
    record.setMemberCount(cursor.getInt(cursor.getColumnIndexOrThrow("member_count")));
    record.setReactionsUnread(cursor.getInt(cursor.getColumnIndexOrThrow("reactions_unread")) == 1);
    record.setSendFailedType(cursor.getInt(cursor.getColumnIndexOrThrow("send_failed_type")));
    record.setContainsBadEncrypted(cursor.getInt(cursor.getColumnIndexOrThrow("contains_bad_encrypted")) == 1);
    record.setServerTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("server_timestamp")));
    record.setScheduledMessage(cursor.getInt(cursor.getColumnIndexOrThrow("scheduled_message")) == 1);
    record.setPinnedMessage(cursor.isNull(cursor.getColumnIndexOrThrow("is_pinned_message")) ? -1 : cursor.getInt(cursor.getColumnIndexOrThrow("is_pinned_message")));
    record.setPinnedMessageReceivedTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("pinned_message_received_timestamp")));
    record.setEmergency(cursor.getInt(cursor.getColumnIndexOrThrow("is_emergency")) == 1);
    record.setDangerousUrls(cursor.getString(cursor.getColumnIndexOrThrow("dangerous_urls")));
  }

  /** The identity mismatches of a row, stored as a JSON list of address and key. */
  static List<IdentityKeyMismatch> readMismatches(Cursor cursor) {
    List<IdentityKeyMismatch> mismatches = new LinkedList<>();
    String                    json       = cursor.getString(cursor.getColumnIndexOrThrow("mismatched_identities"));
    if (json == null) return mismatches;

    try {
      JSONArray array = new JSONArray(json);
      for (int i = 0; i < array.length(); i++) {
        JSONObject object = array.getJSONObject(i);
        mismatches.add(new IdentityKeyMismatch(Address.fromSerialized(object.getString("address")),
                                               new IdentityKey(Base64.decode(object.getString("identityKey")), 0)));
      }
    } catch (Exception e) {
      Log.w("MessagingDatabase", e);
    }
    return mismatches;
  }

  /** A message as a receipt or sync names it: who sent it and when. */
  public static class SyncMessageId {

    private final Address address;
    /**
     * Holds the message's sent time as the receipt or sync names it.
     * MmsDatabase.incrementReceiptCount matches it against the date column.
     */
    private final long    timetamp;

    public SyncMessageId(@NonNull Address address, long timetamp) {
      this.address  = address;
      this.timetamp = timetamp;
    }

    public Address getAddress() {
      return address;
    }

    public long getTimetamp() {
      return timetamp;
    }
  }

  /**
   * insertSecureDecryptedMessageInbox returns this with the thread id actually used, which may be
   * one it looked up itself.
   */
  public static class InsertResult {

    private final long messageId;
    private final long threadId;

    public InsertResult(long messageId, long threadId) {
      this.messageId = messageId;
      this.threadId  = threadId;
    }

    public long getMessageId() {
      return messageId;
    }

    public long getThreadId() {
      return threadId;
    }
  }
}
