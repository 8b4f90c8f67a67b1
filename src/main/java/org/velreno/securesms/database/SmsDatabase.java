/*
 * Writes and reads rows of the sms table for texts, calls, group notices and pin notices, and
 * keeps the thread table in step. Most inserts pick a thread (the group's, the sender's, or the
 * one passed in) and take the thread's order count plus one as order_id unless an order is given.
 * They then insert the row, raise the thread's order count, update the thread and notify that
 * thread's conversation listeners. Status changes rewrite bits of the type column with the same
 * mask-off, mask-on SQL. Methods that accept a nullable SQLiteDatabase use it when given, so
 * callers can group many writes in one transaction.
 */
package org.velreno.securesms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Collections;
import org.velreno.securesms.IncomingMessageComponets.IncomingDataMessage;
import org.velreno.securesms.IncomingMessageComponets.IncomingSyncMessage;
import org.velreno.securesms.conversation.PinnedMessageUiModel;

import java.util.LinkedList;
import java.util.List;

import com.google.protobuf.ByteString;

import net.sqlcipher.database.SQLiteDatabase;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;
import org.velreno.securesms.database.model.MessageRecord;
import org.velreno.securesms.database.model.SmsMessageRecord;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.sms.IncomingGroupMessage;
import org.velreno.securesms.sms.IncomingTextMessage;
import org.velreno.securesms.sms.OutgoingTextMessage;
import org.velreno.securesms.util.Base64;
import org.velreno.securesms.util.GroupUtil;
import org.velreno.securesms.util.TextSecurePreferences;
import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.internal.push.SignalServiceProtos;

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

  /**
   * thread_id serves thread counts and deletes, and date_sent serves isMessageExists, receipt
   * matching and pin status updates.
   */
  public static final String[] CREATE_INDEXS = {
      "CREATE INDEX IF NOT EXISTS sms_thread_id_index ON sms (thread_id);",
      "CREATE INDEX IF NOT EXISTS sms_read_index ON sms (read);",
      "CREATE INDEX IF NOT EXISTS sms_thread_order_index ON sms (thread_id, order_id);",
      "CREATE INDEX IF NOT EXISTS sms_date_sent_index ON sms (date_sent);"
  };

  public SmsDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  /** A row of the table, or of a conversation query, as a record. */
  public Reader readerFor(Cursor cursor) {
    return new Reader(cursor);
  }

  /**
   * Also ties the cursor to the message's thread through setNotifyConversationListeners; that
   * thread id is -1 when no row has messageId. The caller closes the cursor.
   */
  public Cursor getMessageCursor(long messageId) {
    Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, "_id = ?",
                                                               new String[] {String.valueOf(messageId)}, null, null, null);
    setNotifyConversationListeners(cursor, getThreadIdForMessage(databaseHelper.getReadableDatabase(), messageId));
    return cursor;
  }

  /**
   * The ids are joined straight into the IN list and the rows sorted by _id. The caller closes the
   * cursor.
   */
  public Cursor getMessageCursors(List<Long> messageIds) {
    String ids = android.text.TextUtils.join(",", messageIds);
    return databaseHelper.getReadableDatabase().query(TABLE_NAME, null, "_id IN (" + ids + ")", null, null, null, "_id ASC");
  }

  /**
   * Reads one row through Reader. A missing row makes getNext() return null, which becomes
   * NoSuchMessageException. The cursor is closed by try-with-resources on both paths.
   */
  public SmsMessageRecord getMessage(long messageId) throws NoSuchMessageException {
    try (Cursor cursor = getMessageCursor(messageId)) {
      SmsMessageRecord record = readerFor(cursor).getNext();
      if (record == null) throw new NoSuchMessageException("No message for ID: " + messageId);
      return record;
    }
  }

  public SmsMessageRecord getSmsMessage(long messageId) throws NoSuchMessageException {
    return getMessage(messageId);
  }

  /**
   * Counts every row of the thread, whatever its type.
   */
  public int getMessageCountForThread(long threadId) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM sms WHERE thread_id = ?",
                                                                       new String[] {String.valueOf(threadId)}))
    {
      return cursor.moveToFirst() ? cursor.getInt(0) : 0;
    }
  }

  /** The thread's messages received at or after the timestamp, oldest first, at most limit. */
  public List<MessageRecord> getMessagesInThreadAfterInclusive(long threadId, long timestamp, long limit) {
    // date is the receive-time column, and limit goes to LIMIT. For example, a limit of 20 gives
    // at most the 20 earliest rows received from timestamp on.
    List<MessageRecord> records = new LinkedList<>();

    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, "thread_id = ? AND date >= ?",
                                                                    new String[] {String.valueOf(threadId), String.valueOf(timestamp)},
                                                                    null, null, "date ASC", String.valueOf(limit)))
    {
      Reader        reader = readerFor(cursor);
      MessageRecord record;
      while ((record = reader.getNext()) != null) records.add(record);
    }

    return records;
  }

  /**
   * Matches on date_sent alone, whatever the thread or sender; LIMIT 1 stops at the first hit.
   */
  public boolean isMessageExists(long timestamp) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"_id"}, "date_sent = ?",
                                                                    new String[] {String.valueOf(timestamp)}, null, null, null, "1"))
    {
      return cursor != null && cursor.moveToFirst();
    }
  }

  public boolean isMessagePending(long messageId) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"type"}, "_id = ?",
                                                                    new String[] {String.valueOf(messageId)}, null, null, null))
    {
      return cursor != null && cursor.moveToFirst() && Types.isPendingMessageType(cursor.getLong(0));
    }
  }

  public Optional<InsertResult> insertMessageInbox(IncomingTextMessage message) {
    // Uses these defaults: the writable database, a plain inbox type, the next order in the
    // thread, unread, not scheduled, and not an auto reply.
    return insertMessageInbox(null, message, Types.BASE_INBOX_TYPE, -1, true, false, false);
  }

  /** An incoming row; a placeholder for a message that failed to decrypt says so. */
  public Optional<InsertResult> insertMessageInbox(@Nullable SQLiteDatabase database, IncomingTextMessage message,
                                                   boolean containsBadEncrypted)
  {
    Optional<InsertResult> result = insertMessageInbox(database, message, Types.BASE_INBOX_TYPE, -1, true, false, false);
    // The flag is set by a second update on the same database after the insert, and only when the
    // insert succeeded.
    if (result.isPresent() && containsBadEncrypted) {
      ContentValues values = new ContentValues();
      values.put("contains_bad_encrypted", 1);
      writable(database).update(TABLE_NAME, values, "_id = ?", new String[] {String.valueOf(result.get().getMessageId())});
    }
    return result;
  }

  /**
   * Stores an incoming text in the thread of its group, or else of its sender, next in the
   * thread's order unless an order id is given, and refreshes the thread. Its type takes the
   * secure and push bits an encrypted message has, and the pre-key bits of a new session.
   */
  public Optional<InsertResult> insertMessageInbox(@Nullable SQLiteDatabase database, IncomingTextMessage message, long type,
                                                   long orderId, boolean unread, boolean scheduledMessage,
                                                   boolean autoReplyMessage)
  {
    SQLiteDatabase db = writable(database);

    // The bits are ORed onto the caller's type. For example, a secure pre-key message ends with
    // SECURE, PUSH, KEY_EXCHANGE and KEY_EXCHANGE_BUNDLE set on top of BASE_INBOX_TYPE.
    if (message.isSecureMessage())           type |= Types.SECURE_MESSAGE_BIT | Types.PUSH_MESSAGE_BIT;
    if (message.isPreKeyBundle())            type |= Types.KEY_EXCHANGE_BIT | Types.KEY_EXCHANGE_BUNDLE_BIT;
    if (message.isLegacyPreKeyBundle())      type |= Types.ENCRYPTION_REMOTE_LEGACY_BIT;

    // A message with a group id goes to the group's thread; otherwise the sender's thread is found
    // or made.
    Recipient recipient = Recipient.from(context, message.getGroupId() != null ? message.getGroupId() : message.getSender(), false);
    long      threadId  = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient);

    long messageId = insertInbox(db, threadId, message, type, orderId, unread, scheduledMessage, autoReplyMessage, null);
    // insertInbox passes on -1 from a failed insert, and that becomes an empty Optional.
    if (messageId == -1) return Optional.absent();

    return Optional.of(new InsertResult(messageId, threadId));
  }

  /** Stores many incoming texts (debug data) in one transaction, each as insertMessageInbox would. */
  public List<InsertResult> insertDebugMessagesInbox(List<IncomingTextMessage> messages, long type, boolean scheduledMessage,
                                                     boolean autoReplyMessage)
  {
    SQLiteDatabase     db     = databaseHelper.getWritableDatabase();
    List<InsertResult> stored = new LinkedList<>();

    // Uses one transaction for all rows, and each insert also updates the thread inside it. A
    // failed row gives an absent result and is left out of the returned list without ending the
    // loop.
    db.beginTransaction();
    try {
      for (IncomingTextMessage message : messages) {
        Optional<InsertResult> result = insertMessageInbox(db, message, type, -1, true, scheduledMessage, autoReplyMessage);
        if (result.isPresent()) stored.add(result.get());
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return stored;
  }

  /** A group update or quit that arrived, stored with its summary in group_body. */
  public Optional<InsertResult> insertGroupMessageInbox(@Nullable SQLiteDatabase database, IncomingGroupMessage message, long type,
                                                        long orderId, boolean createPin, boolean deletePin)
  {
    SQLiteDatabase db = writable(database);

    // Group messages are always marked secure and push; the update, quit and pin flags each add
    // their own bit.
    type |= Types.SECURE_MESSAGE_BIT | Types.PUSH_MESSAGE_BIT;
    if (message.isUpdate()) type |= Types.GROUP_UPDATE_BIT;
    if (message.isQuit())   type |= Types.GROUP_QUIT_BIT;
    if (createPin)          type |= Types.GROUP_CREATE_PIN_BIT;
    if (deletePin)          type |= Types.GROUP_DELETE_PIN_BIT;

    Recipient recipient = Recipient.from(context, message.getGroupId() != null ? message.getGroupId() : message.getSender(), false);
    long      threadId  = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient);

    // Stored as read (unread is false), never scheduled or an auto reply, with the group summary
    // in group_body.
    long messageId = insertInbox(db, threadId, message, type, orderId, false, false, false, message.getGroupBody());
    if (messageId == -1) return Optional.absent();

    return Optional.of(new InsertResult(messageId, threadId));
  }

  private long insertInbox(SQLiteDatabase db, long threadId, IncomingTextMessage message, long type, long orderId,
                           boolean unread, boolean scheduledMessage, boolean autoReplyMessage, @Nullable String groupBody)
  {
    ThreadDatabase threads = DatabaseFactory.getThreadDatabase(context);
    // -1 means no order was given, so the row takes the next slot: an order count of 7 gives 8.
    long           order   = orderId != -1 ? orderId : threads.getOrderCount(threadId) + 1;

    ContentValues values = new ContentValues();
    values.put("address", message.getSender().serialize());
    values.put("address_device_id", message.getSenderDeviceId());
    values.put("thread_id", threadId);
    values.put("body", message.getMessageBody());
    // date is the local receive time; date_sent and server_timestamp come from the message.
    values.put("date", System.currentTimeMillis());
    values.put("date_sent", message.getSentTimestampMillis());
    values.put("server_timestamp", message.getServerTimestampMillis());
    values.put("read", unread ? 0 : 1);
    values.put("type", type);
    values.put("subscription_id", message.getSubscriptionId());
    values.put("expires_in", message.getExpiresIn());
    values.put("forward_owner", message.getOwner());
    values.put("is_formatted_text", message.isFormattedText() ? 1 : 0);
    values.put("is_link", message.isLink() ? 1 : 0);
    values.put("is_forward", message.isForward() ? 1 : 0);
    values.put("group_body", groupBody);
    values.put("scheduled_message", scheduledMessage ? 1 : 0);
    values.put("auto_reply_message", autoReplyMessage ? 1 : 0);
    values.put("dangerous_urls", message.getDangerousUrls());
    values.put("order_id", order);

    long messageId = db.insert(TABLE_NAME, null, values);
    if (messageId == -1) return -1;

    // The thread's order count is raised only when this row's order is above it, so a given older
    // order_id never lowers it.
    if (order > threads.getOrderCount(threadId)) threads.setOrderCount(db, threadId, order);
    threads.update(db, threadId, true);
    notifyConversationListeners(threadId);

    return messageId;
  }

  /**
   * A "group updated" row that opens the thread of a group a backup restored without any of its
   * messages; it names the group's title and members.
   */
  public static long insertGroupCreationMessage(@NonNull Context context, @NonNull SQLiteDatabase db, @NonNull String groupId, long threadId) {
    // When the group is not found, the notice carries only the group id, with no name and no
    // members.
    Optional<GroupDatabase.GroupRecord>      record = DatabaseFactory.getGroupDatabase(context).getGroup(groupId);
    SignalServiceProtos.GroupContext.Builder group  = SignalServiceProtos.GroupContext.newBuilder()
                                                                                      .setType(SignalServiceProtos.GroupContext.Type.UPDATE);
    try {
      // GroupUtil.getDecodedId throws IOException on an id it cannot decode; that is rethrown as
      // AssertionError.
      group.setId(ByteString.copyFrom(GroupUtil.getDecodedId(groupId)));
    } catch (IOException e) {
      throw new AssertionError(e);
    }
    if (record.isPresent()) {
      if (record.get().getTitle() != null) group.setName(record.get().getTitle());
      for (Address member : record.get().getMembers()) group.addMembers(member.serialize());
    }

    long          now    = System.currentTimeMillis();
    ContentValues values = new ContentValues();
    // The row is attributed to the local number, stored as read, and typed as a secure inbox group
    // update.
    values.put("address", TextSecurePreferences.getLocalNumber(context));
    values.put("thread_id", threadId);
    values.put("body", Base64.encodeBytes(group.build().toByteArray()));
    values.put("date", now);
    values.put("date_sent", now);
    values.put("read", 1);
    values.put("type", Types.BASE_INBOX_TYPE | Types.SECURE_MESSAGE_BIT | Types.PUSH_MESSAGE_BIT | Types.GROUP_UPDATE_BIT);
    // order_id 1 puts the row at the start of the thread's order. The row goes in through the
    // caller's db, and this method neither changes the thread's order count nor notifies
    // listeners.
    values.put("order_id", 1);
    return db.insert(TABLE_NAME, null, values);
  }

  /** A call placed here, in the conversation with address; mentions are the others called with it. */
  public long insertOutgoingCall(@NonNull Address address, long callId, boolean isVideo, @NonNull List<Recipient> mentions) {
    long now = System.currentTimeMillis();
    // Both times are now, and the row is stored as read.
    return insertCall(null, address, null, callId, now, now, Types.OUTGOING_CALL_TYPE, isVideo, false, mentions);
  }

  /** A call taken here from address, in the group's conversation when groupAddress is set. */
  public long insertReceivedCall(@NonNull Address address, long callId, long timestamp, boolean isVideo,
                                 @NonNull List<Recipient> mentions, @Nullable Address groupAddress)
  {
    // date is the local time now, and date_sent is the timestamp given.
    return insertCall(null, address, groupAddress, callId, System.currentTimeMillis(), timestamp, Types.INCOMING_CALL_TYPE, isVideo, false, mentions);
  }

  /** A call from address that was not taken here. */
  public long insertMissedCall(@Nullable SQLiteDatabase database, @NonNull Address address, long callId, long dateReceived, long dateSent,
                               boolean unread, boolean isVideo, @NonNull List<Recipient> mentions, @Nullable Address groupAddress)
  {
    return insertCall(database, address, groupAddress, callId, dateReceived, dateSent, Types.MISSED_CALL_TYPE, isVideo, unread, mentions);
  }

  /** The length, in seconds, of the call stored under callId. */
  public void updateCallDuration(long callId, long seconds) {
    ContentValues values = new ContentValues();
    values.put("call_duration", seconds);
    databaseHelper.getWritableDatabase().update(TABLE_NAME, values, "call_id = ?", new String[] {String.valueOf(callId)});
  }

  private long insertCall(@Nullable SQLiteDatabase database, Address address, @Nullable Address groupAddress, long callId, long date,
                          long dateSent, long type, boolean isVideo, boolean unread, List<Recipient> mentions)
  {
    SQLiteDatabase db        = writable(database);
    ThreadDatabase threads   = DatabaseFactory.getThreadDatabase(context);
    // The group's thread is used when groupAddress is set, otherwise the thread with address;
    // address is still stored as the row's address either way.
    Recipient      recipient = Recipient.from(context, groupAddress != null ? groupAddress : address, false);
    long           threadId  = threads.getThreadIdFor(recipient);
    long           order     = threads.getOrderCount(threadId) + 1;
    // The mentioned addresses, joined by commas, go into body; two mentions give "a,b", and with
    // none body is NULL.
    StringBuilder  mentioned = new StringBuilder();

    for (Recipient mention : mentions) {
      if (mentioned.length() > 0) mentioned.append(',');
      mentioned.append(mention.getAddress().serialize());
    }

    ContentValues values = new ContentValues();
    values.put("address", address.serialize());
    values.put("thread_id", threadId);
    values.put("body", mentioned.length() > 0 ? mentioned.toString() : null);
    values.put("date", date);
    values.put("date_sent", dateSent);
    values.put("read", unread ? 0 : 1);
    // Video calls add VIDEO_CALL_BIT to the call type.
    values.put("type", type | (isVideo ? Types.VIDEO_CALL_BIT : 0));
    // callId is stored as text, and updateCallDuration matches on the same String.valueOf form.
    values.put("call_id", String.valueOf(callId));
    values.put("order_id", order);

    long messageId = db.insert(TABLE_NAME, null, values);
    if (messageId == -1) return -1;

    // The order count is set without comparing, since this row always takes the count plus one.
    threads.setOrderCount(db, threadId, order);
    threads.update(db, threadId, true);
    notifyConversationListeners(threadId);
    return messageId;
  }

  /** Stores a forwarded text as being sent, its forward queue named as its owner. */
  public long insertForwardMessageOutbox(@Nullable SQLiteDatabase database, long threadId, OutgoingTextMessage message, long date,
                                         @Nullable String editMessageIds, long serverTimestamp)
  {
    // Inserted with no edit timestamp (-1) and not scheduled; is_forward is then set by a second
    // update through the same database.
    long messageId = insertMessageOutbox(database, threadId, message, date, editMessageIds, -1, serverTimestamp, false);

    ContentValues values = new ContentValues();
    values.put("is_forward", 1);
    writable(database).update(TABLE_NAME, values, "_id = ?", new String[] {String.valueOf(messageId)});
    return messageId;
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
    // Always takes the next slot: the order count plus one.
    long           orderId = threads.getOrderCount(threadId) + 1;

    ContentValues values = new ContentValues();
    values.put("address", message.getRecipient().getAddress().serialize());
    values.put("thread_id", threadId);
    values.put("body", message.getMessageBody());
    // date is now, and date_sent is the caller's date.
    values.put("date", System.currentTimeMillis());
    values.put("date_sent", date);
    values.put("read", 1);
    // Types gives the sending type for a secure or plain message. EMERGENCY_CONTACT_BIT is ORed on
    // for an emergency contact, while is_emergency is kept in a separate column.
    values.put("type", Types.getOutgoingSendingType(message.isSecureMessage()) |
                       (message.isEmergencyContact() ? Types.EMERGENCY_CONTACT_BIT : 0));
    values.put("is_emergency", message.isEmergency() ? 1 : 0);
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

    // "address" is passed as the null-column hack, so the insert still goes through even if the
    // row would otherwise have no values.
    long messageId = db.insert(TABLE_NAME, "address", values);

    // After the insert, the thread gets the new order count, a refresh, its last-seen time and the
    // has-sent mark.
    threads.setOrderCount(db, threadId, orderId);
    threads.update(db, threadId, true);
    threads.setLastSeen(db, threadId);
    threads.setHasSent(db, threadId, true);
    notifyConversationListeners(threadId);

    return messageId;
  }

  /**
   * The row an outgoing text is stored as (sent, next in the thread's order unless orderId names
   * it, its disappearing timer started at expireStarted unless -1), as the transcript of it; nothing
   * is stored.
   */
  public Optional<IncomingSyncMessage> getMessageOutbox(long threadId, OutgoingTextMessage message, long date,
                                                        long editMessageTimestamp, long serverTimestamp,
                                                        long orderId, long expireStarted)
  {
    // Builds the same columns as insertMessageOutbox, but without edit_message_ids, the emergency
    // bit or is_emergency, and writes nothing. order_id and expire_started are included only when
    // they are not -1.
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
    values.put("edit_message_timestamp", editMessageTimestamp);
    values.put("server_timestamp", serverTimestamp);
    if (orderId != -1) values.put("order_id", orderId);
    if (expireStarted != -1) values.put("expire_started", expireStarted);

    // The values travel inside an IncomingSyncMessage's TextMessage; insertIncomingMessage can
    // store such values later.
    return Optional.of(new IncomingSyncMessage(Optional.of(new IncomingDataMessage.TextMessage(values, message.getSubscriptionId(), false, false, false))));
  }

  /**
   * Stores a row made elsewhere (a transcript's values) in the recipient's thread, or in threadId
   * when it is not -1, at the given place in the thread's order; the row's id.
   */
  public long insertIncomingMessage(@Nullable SQLiteDatabase database, @NonNull Recipient recipient, @NonNull ContentValues values,
                                    long orderId, long threadId)
  {
    SQLiteDatabase db      = database != null ? database : databaseHelper.getWritableDatabase();
    ThreadDatabase threads = DatabaseFactory.getThreadDatabase(context);
    // A threadId of -1 means the recipient's thread is looked up or made.
    long           thread  = threadId != -1 ? threadId : threads.getThreadIdFor(recipient);

    // Writes thread_id and order_id into the caller's ContentValues before inserting; the thread's
    // order count is not changed here.
    values.put("thread_id", thread);
    values.put("order_id", orderId);
    long messageId = db.insert(TABLE_NAME, null, values);

    threads.update(db, thread, true);
    notifyConversationListeners(thread);
    return messageId;
  }

  public void markAsSentFailed(long messageId) {
    // Replaces the base type bits with BASE_SENT_FAILED_TYPE through updateTypeBitmask.
    updateTypeBitmask(messageId, Types.BASE_TYPE_MASK, Types.BASE_SENT_FAILED_TYPE);
  }

  /** Stores many outgoing texts (debug data) in one transaction in the thread, each already sent. */
  public List<Long> insertDebugMessagesOutbox(long threadId, List<OutgoingTextMessage> messages, long date,
                                              @Nullable String editMessageIds)
  {
    SQLiteDatabase db  = databaseHelper.getWritableDatabase();
    List<Long>     ids = new LinkedList<>();

    db.beginTransaction();
    try {
      for (OutgoingTextMessage message : messages) {
        // Each row goes in with no edit timestamp and a server timestamp of 0, then is moved to
        // sent inside the same transaction.
        long messageId = insertMessageOutbox(db, threadId, message, date, editMessageIds, -1, 0, false);
        markAsSent(db, messageId, message.isSecureMessage());
        ids.add(messageId);
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return ids;
  }

  public void markAsSent(long messageId, boolean isSecure) {
    markAsSent(null, messageId, isSecure);
  }

  /** Moves the row from sending to sent, as a push message when it went encrypted. */
  public void markAsSent(@Nullable SQLiteDatabase database, long messageId, boolean isSecure) {
    SQLiteDatabase db   = database != null ? database : databaseHelper.getWritableDatabase();
    long           mask = Types.BASE_TYPE_MASK;
    // Clears the base type bits and sets sent; a secure send also adds the PUSH and SECURE bits.
    // This is the SQL of updateTypeBitmask, run on the given database.
    long           bits = Types.BASE_SENT_TYPE | (isSecure ? Types.PUSH_MESSAGE_BIT | Types.SECURE_MESSAGE_BIT : 0);

    db.execSQL("UPDATE sms SET type = (type & ~?) | ? WHERE _id = ?", new Object[] {mask, bits, messageId});

    // The thread is looked up from the row after the update and then refreshed; the lookup gives
    // -1 when the row is gone.
    long threadId = getThreadIdForMessage(db, messageId);
    DatabaseFactory.getThreadDatabase(context).update(db, threadId, false);
    notifyConversationListeners(threadId);
  }

  public void markAsNotified(long messageId) {
    ContentValues values = new ContentValues();
    values.put("notified", 1);
    databaseHelper.getWritableDatabase().update(TABLE_NAME, values, "_id = ?", new String[] {String.valueOf(messageId)});
  }

  public void markAsDecryptFailed(long messageId) {
    updateTypeBitmask(messageId, Types.ENCRYPTION_MASK, Types.ENCRYPTION_REMOTE_FAILED_BIT);
  }

  public void markAsNoSession(long messageId) {
    updateTypeBitmask(messageId, Types.ENCRYPTION_MASK, Types.ENCRYPTION_REMOTE_NO_SESSION_BIT);
  }

  public void markAsLegacyVersion(long messageId) {
    updateTypeBitmask(messageId, Types.ENCRYPTION_MASK, Types.ENCRYPTION_REMOTE_LEGACY_BIT);
  }

  public void markAsInvalidVersionKeyExchange(long messageId) {
    // A mask-off of 0 clears nothing, so these calls only add bits.
    updateTypeBitmask(messageId, 0, Types.KEY_EXCHANGE_INVALID_VERSION_BIT);
  }

  public void markAsPreKeyBundle(long messageId) {
    updateTypeBitmask(messageId, 0, Types.KEY_EXCHANGE_BIT | Types.KEY_EXCHANGE_BUNDLE_BIT);
  }

  /**
   * Sets type = (type & ~maskOff) | maskOn in one SQL statement. For example, type 1010b with
   * maskOff 0011b and maskOn 0001b gives (1010 & 1100) | 0001 = 1001b.
   */
  private void updateTypeBitmask(long messageId, long maskOff, long maskOn) {
    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    db.execSQL("UPDATE sms SET type = (type & ~?) | ? WHERE _id = ?", new Object[] {maskOff, maskOn, messageId});

    long threadId = getThreadIdForMessage(db, messageId);
    DatabaseFactory.getThreadDatabase(context).update(db, threadId, false);
    notifyConversationListeners(threadId);
  }

  public void updateMessageBody(long messageId, String body) {
    ContentValues values = new ContentValues();
    values.put("body", body);
    databaseHelper.getWritableDatabase().update(TABLE_NAME, values, "_id = ?", new String[] {String.valueOf(messageId)});
    // Only the listeners are notified; the thread row itself is not updated.
    notifyConversationListeners(getThreadIdForMessage(databaseHelper.getReadableDatabase(), messageId));
  }

  /** Notes that the message came under an identity key other than the stored one. */
  public void setMismatchedIdentity(long messageId, Address address, IdentityKey identityKey) {
    // The column gets a one-element JSON array holding address and the Base64 identity key,
    // overwriting any list already stored.
    org.json.JSONArray mismatches = new org.json.JSONArray();
    try {
      mismatches.put(new org.json.JSONObject().put("address", address.serialize())
                                              .put("identityKey", org.velreno.securesms.util.Base64.encodeBytes(identityKey.serialize())));
    } catch (org.json.JSONException e) {
      throw new AssertionError(e);
    }

    ContentValues values = new ContentValues();
    values.put("mismatched_identities", mismatches.toString());
    databaseHelper.getWritableDatabase().update(TABLE_NAME, values, "_id = ?", new String[] {String.valueOf(messageId)});
  }

  /**
   * Counts a delivery or read receipt on the outgoing row the receipt names (its sent time and,
   * unless it is our own number, its recipient's address). Returns the row's id, or -1 when no
   * row matched.
   */
  public long incrementReceiptCount(@Nullable SQLiteDatabase database, SyncMessageId messageId, long timestamp,
                                    boolean deliveryReceipt, boolean readReceipt)
  {
    SQLiteDatabase db = writable(database);

    // The candidates are the rows whose date_sent equals the receipt's timestamp, and several rows
    // may share it.
    try (Cursor cursor = db.query(TABLE_NAME, new String[] {"_id", "thread_id", "address", "type"}, "date_sent = ?",
                                  new String[] {String.valueOf(messageId.getTimetamp())}, null, null, null))
    {
      while (cursor != null && cursor.moveToNext()) {
        // Receipts apply only to outgoing rows; incoming rows with the same sent time are skipped.
        if (!Types.isOutgoingMessageType(cursor.getLong(3))) continue;

        Address theirAddress = messageId.getAddress();
        Address ourAddress   = Address.fromSerialized(cursor.getString(2));

        // A row matches in any of three cases: its address is the receipt's sender, the sender is
        // this account's own number, or the row's address is a group, so any member's receipt
        // counts.
        if (ourAddress.equals(theirAddress) || org.velreno.securesms.util.Util.isOwnNumber(context, theirAddress) ||
            Recipient.from(context, ourAddress, false).isGroupRecipient())
        {
          long id       = cursor.getLong(0);
          long threadId = cursor.getLong(1);

          // readReceipt picks the column. A read receipt also stamps read_timestamp with the
          // receipt's timestamp; otherwise a delivery is counted.
          if (readReceipt) {
            db.execSQL("UPDATE sms SET read_receipt_count = read_receipt_count + 1, read_timestamp = ? WHERE _id = ?",
                       new Object[] {timestamp, id});
          } else {
            db.execSQL("UPDATE sms SET delivery_receipt_count = delivery_receipt_count + 1 WHERE _id = ?", new Object[] {id});
          }
          DatabaseFactory.getThreadDatabase(context).update(db, threadId, false);
          notifyConversationListeners(threadId);
          // Only the first matching row is counted, and its id is returned.
          return id;
        }
      }
    }

    return -1;
  }

  /** Marks the thread's incoming rows read and returns how many were unread. */
  int markThreadRead(SQLiteDatabase db, long threadId) {
    ContentValues values = new ContentValues();
    values.put("read", 1);
    // Every changed row gets the current time as read_timestamp. Only rows stored with read = 0
    // change, and outgoing inserts here store read = 1, so the count is the rows newly read.
    values.put("read_timestamp", System.currentTimeMillis());
    return db.update(TABLE_NAME, values, "thread_id = ? AND read = 0", new String[] {String.valueOf(threadId)});
  }

  /** The notice that source pinned (or unpinned) a message of the thread. */
  public long insertPinMessage(long threadId, boolean pinned, @Nullable String source, boolean outgoing) {
    SQLiteDatabase db    = databaseHelper.getWritableDatabase();
    ThreadDatabase threads = DatabaseFactory.getThreadDatabase(context);
    long           order = threads.getOrderCount(threadId) + 1;
    // Our own pin gets the sent type and a received one the inbox type; pinned picks the
    // create-pin or delete-pin bit.
    long           type  = (outgoing ? Types.BASE_SENT_TYPE : Types.BASE_INBOX_TYPE) | Types.SECURE_MESSAGE_BIT | Types.PUSH_MESSAGE_BIT |
                           (pinned ? Types.GROUP_CREATE_PIN_BIT : Types.GROUP_DELETE_PIN_BIT);

    ContentValues values = new ContentValues();
    values.put("address", source);
    values.put("thread_id", threadId);
    values.put("body", "");
    values.put("date", System.currentTimeMillis());
    values.put("date_sent", System.currentTimeMillis());
    values.put("read", 1);
    values.put("type", type);
    values.put("order_id", order);

    long messageId = db.insert(TABLE_NAME, null, values);
    threads.setOrderCount(db, threadId, order);
    threads.update(db, threadId, false);
    notifyConversationListeners(threadId);
    return messageId;
  }

  /** The thread's pinned texts. */
  public List<PinnedMessageUiModel> getPinnedMessages(long threadId) {
    List<PinnedMessageUiModel> pinned = new LinkedList<>();
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"date_sent", "body", "order_id"},
                                                                    "thread_id = ? AND is_pinned_message = 1",
                                                                    new String[] {String.valueOf(threadId)}, null, null, "date_sent DESC"))
    {
      while (cursor != null && cursor.moveToNext()) {
        // A NULL body becomes an empty string; the other constructor arguments are fixed values.
        pinned.add(new PinnedMessageUiModel(cursor.getLong(0), cursor.getString(1) == null ? "" : cursor.getString(1), false, null, null,
                                            false, false, false, false, false, cursor.getLong(2),
                                            new LinkedList<>(), new LinkedList<>()));
      }
    }
    return pinned;
  }

  public void updatePinMessageStatus(long threadId, long timestamp, boolean pinned) {
    ContentValues values = new ContentValues();
    values.put("is_pinned_message", pinned ? 1 : 0);
    // Rows are found by thread and sent time, so every row of the thread with that date_sent
    // changes. The pin time recorded is the local time now.
    values.put("pinned_message_received_timestamp", System.currentTimeMillis());
    databaseHelper.getWritableDatabase().update(TABLE_NAME, values, "thread_id = ? AND date_sent = ?",
                                                new String[] {String.valueOf(threadId), String.valueOf(timestamp)});
    notifyConversationListeners(threadId);
  }

  public boolean deleteMessage(long messageId) {
    SQLiteDatabase db       = databaseHelper.getWritableDatabase();
    // The thread id is read before the delete, since the row is gone afterwards.
    long           threadId = getThreadIdForMessage(db, messageId);

    db.delete(TABLE_NAME, "_id = ?", new String[] {String.valueOf(messageId)});
    DatabaseFactory.getThreadDatabase(context).update(db, threadId, false);
    notifyConversationListeners(threadId);
    // Returns true whether or not a row was deleted.
    return true;
  }

  /**
   * Only deletes rows; updating the thread and notifying listeners is left to the caller.
   */
  void deleteThread(SQLiteDatabase db, long threadId) {
    db.delete(TABLE_NAME, "thread_id = ?", new String[] {String.valueOf(threadId)});
  }

  private SQLiteDatabase writable(@Nullable SQLiteDatabase database) {
    return database != null ? database : databaseHelper.getWritableDatabase();
  }

  private long getThreadIdForMessage(SQLiteDatabase db, long messageId) {
    try (android.database.Cursor cursor = db.query(TABLE_NAME, new String[] {"thread_id"}, "_id = ?",
                                                   new String[] {String.valueOf(messageId)}, null, null, null))
    {
      // Returns -1 when no row has messageId.
      return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
    }
  }

  /**
   * Reads sms rows as records, from the table itself or from a conversation query (where the
   * received time is "date_received" and the row's type is "type").
   */
  public class Reader {

    private final Cursor cursor;

    public Reader(Cursor cursor) {
      this.cursor = cursor;
    }

    public SmsMessageRecord getNext() {
      // A null cursor gives null, as if it were empty.
      if (cursor == null || !cursor.moveToNext()) return null;
      return getCurrent();
    }

    public SmsMessageRecord getCurrent() {
      long      id              = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
      Address   address         = Address.fromSerialized(cursor.getString(cursor.getColumnIndexOrThrow("address")));
      int       deviceId        = cursor.getInt(cursor.getColumnIndexOrThrow("address_device_id"));
      long      type            = cursor.getLong(cursor.getColumnIndexOrThrow("type"));
      long      dateSent        = cursor.getLong(cursor.getColumnIndexOrThrow("date_sent"));
      // A conversation query names the receive time date_received, while the table names it date.
      // getColumnIndex returns -1 for an absent column, and then the table's name is used.
      long      dateReceived    = cursor.getLong(cursor.getColumnIndex("date_received") >= 0 ? cursor.getColumnIndex("date_received")
                                                                                                : cursor.getColumnIndexOrThrow("date"));
      long      threadId        = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"));
      int       deliveryCount   = cursor.getInt(cursor.getColumnIndexOrThrow("delivery_receipt_count"));
      int       readCount       = cursor.getInt(cursor.getColumnIndexOrThrow("read_receipt_count"));
      int       subscriptionId  = cursor.getInt(cursor.getColumnIndexOrThrow("subscription_id"));
      long      expiresIn       = cursor.getLong(cursor.getColumnIndexOrThrow("expires_in"));
      long      expireStarted   = cursor.getLong(cursor.getColumnIndexOrThrow("expire_started"));
      String    body            = cursor.getString(cursor.getColumnIndexOrThrow("body"));
      boolean   forward         = cursor.getInt(cursor.getColumnIndexOrThrow("is_forward")) == 1;
      long      scheduledAt     = cursor.getLong(cursor.getColumnIndexOrThrow("scheduled_at"));
      // The same Recipient is passed for both recipient arguments of the record.
      Recipient recipient       = Recipient.from(context, address, true);

      // Values not read from this cursor are passed as fixed zeros, false, null or empty lists.
      SmsMessageRecord record = new SmsMessageRecord(context, id, body, recipient, recipient, deviceId, dateSent, dateReceived,
                                                     deliveryCount, expiresIn, expireStarted, readCount,
                                                     readMismatches(cursor), subscriptionId, 0, 0, 0, null, 0, false,
                                                     false, 0, false, 0, scheduledAt, Collections.emptyList(), null, false,
                                                     expiresIn > 0, 0, Collections.emptyList(), 0, 0, 0, 0, false, 0, null,
                                                     false, forward, 0, false, false, Collections.emptyList());
      // Thread, type and call fields are set after construction, and readColumns then reads more
      // of the same row into the record.
      record.setThreadId(threadId);
      record.setType(type);
      record.setCallDuration(cursor.getLong(cursor.getColumnIndexOrThrow("call_duration")));
      record.setCallId(cursor.getString(cursor.getColumnIndexOrThrow("call_id")));
      record.setGroupCallMembers(cursor.getString(cursor.getColumnIndexOrThrow("group_call_members")));
      record.setSystemMessageOwner(cursor.getInt(cursor.getColumnIndexOrThrow("system_message_owner")));
      record.setAutoReplyMessage(cursor.getInt(cursor.getColumnIndexOrThrow("auto_reply_message")) == 1);
      readColumns(record, cursor);
      return record;
    }

    public void close() {
      cursor.close();
    }
  }
}
