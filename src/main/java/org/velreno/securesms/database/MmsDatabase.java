/*
 * Stores and reads rows of the mms table through an SQLCipher database, with attachments kept by
 * the attachment database and thread state by the thread database. Inserts go through insertOutbox
 * or the inbox insert. Each builds the row, writes it and its attachments in one transaction, then
 * moves the thread's order count, refreshes the thread and notifies conversation listeners. Many
 * writers take an optional open database so their writes can join a caller's transaction, falling
 * back to the helper's writable one. Reads turn cursor rows into MediaMmsMessageRecord objects
 * through Reader, which also fills the shared columns through readColumns.
 */
package org.velreno.securesms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Collections;
import org.velreno.securesms.conversation.PinnedMessageUiModel;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.velreno.securesms.attachments.Attachment;
import org.velreno.securesms.attachments.AttachmentId;
import org.velreno.securesms.attachments.DatabaseAttachment;
import org.velreno.securesms.components.location.Place;
import org.velreno.securesms.contactshare.Contact;
import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;
import org.velreno.securesms.database.model.MediaMmsMessageRecord;
import org.velreno.securesms.database.model.Mention;
import org.velreno.securesms.database.model.MessageRecord;
import org.velreno.securesms.linkPreview.LinkPreview;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.mms.IncomingMediaMessage;
import org.velreno.securesms.mms.MmsException;
import org.velreno.securesms.mms.OutgoingGroupMediaMessage;
import org.velreno.securesms.mms.OutgoingMediaMessage;
import org.velreno.securesms.mms.OutgoingSecureMediaMessage;
import org.velreno.securesms.mms.QuoteModel;
import org.velreno.securesms.mms.SendMediaMessage;
import org.velreno.securesms.mms.SlideDeck;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.util.JsonUtils;
import org.whispersystems.libsignal.util.guava.Optional;

/**
 * The mms table: messages with attachments, quotes, shared contacts or locations, polls, exams and
 * every outgoing group message. "date" is when the row was sent, "date_received" when it arrived;
 * "msg_box" holds the type bits.
 */
public class MmsDatabase extends MessagingDatabase {

  public static final String TABLE_NAME = "mms";

  /**
   * Columns an insert leaves out take these defaults. A new row therefore starts unread, with zero
   * receipt counts and is_pinned_message -1. IF NOT EXISTS is not used here, so this runs only
   * where the table does not exist yet.
   */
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

  /**
   * The indexes are on the columns that the per-thread queries and the sent-time matches filter
   * by. IF NOT EXISTS lets them be run again on a file that already has them.
   */
  public static final String[] CREATE_INDEXS = {
      "CREATE INDEX IF NOT EXISTS mms_thread_id_index ON mms (thread_id);",
      "CREATE INDEX IF NOT EXISTS mms_read_index ON mms (read);",
      "CREATE INDEX IF NOT EXISTS mms_thread_order_index ON mms (thread_id, order_id);",
      "CREATE INDEX IF NOT EXISTS mms_date_index ON mms (date);"
  };

  public MmsDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  /** Each row of a message cursor as a record. */
  public Reader readerFor(Cursor cursor) {
    return new Reader(cursor);
  }

  /**
   * The cursor is left open for the caller and registered for change notifications on the
   * message's thread. An unknown id gives an empty cursor watched on thread -1.
   */
  public Cursor getMessage(long messageId) {
    Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, "_id = ?",
                                                               new String[] {String.valueOf(messageId)}, null, null, null);
    setNotifyConversationListeners(cursor, getThreadIdForMessage(messageId));
    return cursor;
  }

  public MessageRecord getMessageRecord(long messageId) throws NoSuchMessageException {
    // The first row is read before try-with-resources closes the cursor. An id with no row throws
    // NoSuchMessageException.
    try (Cursor cursor = getMessage(messageId)) {
      MessageRecord record = readerFor(cursor).getNext();
      if (record == null) throw new NoSuchMessageException("No message for ID: " + messageId);
      return record;
    }
  }

  public List<MessageRecord> getMessageRecords(List<Long> messageIds) {
    List<MessageRecord> records = new LinkedList<>();
    // The ids are joined into the SQL text, so [3, 7] gives "_id IN (3,7)". Records come back in
    // id order, not in list order, and ids with no row are simply absent.
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, "_id IN (" + TextUtils.join(",", messageIds) + ")",
                                                                    null, null, null, "_id ASC"))
    {
      Reader        reader = readerFor(cursor);
      MessageRecord record;
      while ((record = reader.getNext()) != null) records.add(record);
    }
    return records;
  }

  public long getThreadIdForMessage(long messageId) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"thread_id"}, "_id = ?",
                                                                    new String[] {String.valueOf(messageId)}, null, null, null))
    {
      // -1 when no row has this id.
      return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
    }
  }

  public int getMessageCountForThread(long threadId) {
    return count("thread_id = ?", threadId);
  }

  /** The group messages sent from here that carry text and no attachment. */
  public int getSentGroupTextMessagesCountForThread(long threadId) {
    // The mask keeps only the base type bits of msg_box. A row therefore counts when those bits
    // equal sent, sending or outbox, whatever other flags it carries. part_count = 0 leaves out
    // every row that has attachments.
    return count("thread_id = ? AND part_count = 0 AND body IS NOT NULL AND body != '' AND (msg_box & " + Types.BASE_TYPE_MASK +
                 ") IN (" + Types.BASE_SENT_TYPE + ", " + Types.BASE_SENDING_TYPE + ", " + Types.BASE_OUTBOX_TYPE + ")", threadId);
  }

  /**
   * The selection must hold exactly one placeholder, which is filled with threadId. The result is
   * 0 when the cursor has no row.
   */
  private int count(String selection, long threadId) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM mms WHERE " + selection,
                                                                       new String[] {String.valueOf(threadId)}))
    {
      return cursor.moveToFirst() ? cursor.getInt(0) : 0;
    }
  }

  /** The thread's messages received at or after the timestamp, oldest first, at most limit. */
  public List<MessageRecord> getMessagesInThreadAfterInclusive(long threadId, long timestamp, long limit) {
    List<MessageRecord> records = new LinkedList<>();

    // Filters and sorts on the arrival time in date_received, not the sent time. The limit is
    // passed as text to the LIMIT clause.
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, "thread_id = ? AND date_received >= ?",
                                                                    new String[] {String.valueOf(threadId), String.valueOf(timestamp)},
                                                                    null, null, "date_received ASC", String.valueOf(limit)))
    {
      Reader        reader = readerFor(cursor);
      MessageRecord record;
      while ((record = reader.getNext()) != null) records.add(record);
    }

    return records;
  }

  public boolean isMessageExists(long timestamp) {
    // Matches on the sent time in date, so a row from any thread sent at that millisecond counts.
    // LIMIT 1 stops at the first match.
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"_id"}, "date = ?",
                                                                    new String[] {String.valueOf(timestamp)}, null, null, null, "1"))
    {
      return cursor != null && cursor.moveToFirst();
    }
  }

  /** The locations shared by the given messages, in their order. */
  public List<Place> getLocations(@Nullable SQLiteDatabase database, List<Long> messageIds) {
    // Reading through a passed database lets this see rows written in the caller's open
    // transaction.
    SQLiteDatabase db     = database != null ? database : databaseHelper.getReadableDatabase();
    List<Place>    places = new LinkedList<>();

    // Runs one query per id. A missing row or a NULL shared_location adds nothing, so ids [4, 9]
    // where 9 has no location give a list of one. A location that fails to deserialize is logged
    // and skipped, and the loop goes on.
    for (long messageId : messageIds) {
      try (Cursor cursor = db.query(TABLE_NAME, new String[] {"shared_location"}, "_id = ?", new String[] {String.valueOf(messageId)},
                                    null, null, null))
      {
        if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) places.add(Place.deserialize(cursor.getString(0)));
      } catch (IOException e) {
        Log.w("MmsDatabase", e);
      }
    }
    return places;
  }

  /** A stored outgoing message rebuilt for sending again or forwarding, with its attachments. */
  public OutgoingMediaMessage getOutgoingMessage(long messageId) throws MmsException, NoSuchMessageException {
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, "_id = ?",
                                                                    new String[] {String.valueOf(messageId)}, null, null, null))
    {
      if (cursor == null || !cursor.moveToFirst()) throw new NoSuchMessageException("No message for ID: " + messageId);

      // getCurrent reads the row that moveToFirst selected. Reader builds every row as a
      // MediaMmsMessageRecord, so the cast holds for any mms row.
      MediaMmsMessageRecord record      = (MediaMmsMessageRecord) readerFor(cursor).getCurrent();
      // The attachments are read again from the attachment database and copied into a new mutable
      // list.
      List<Attachment>      attachments = new LinkedList<>(DatabaseFactory.getAttachmentDatabase(context).getAttachmentsForMessage(messageId));

      OutgoingMediaMessage message = new OutgoingMediaMessage(record.getRecipient(), record.getBody(), attachments,
                                                              record.getDateSent(), record.getSubscriptionId(),
                                                              record.getExpiresIn(), 2, null, record.getSharedContacts(),
                                                              record.getSharedLocation(), record.isMessageDeleted(),
                                                              null, record.isLink(), record.isFormattedText(),
                                                              record.getEditTimestamp(), record.getForwardOwner(),
                                                              record.getMentions(), record.getLinkPreviews(),
                                                              record.isScheduledMessage(), record.getServerTimestamp(),
                                                              record.getDangerousUrls(), record.isEmergency());
      // A row whose type is secure comes back wrapped as OutgoingSecureMediaMessage, and any other
      // row comes back as the plain message.
      return record.isSecure() ? new OutgoingSecureMediaMessage(message) : message;
    }
  }

  /**
   * Stores an outgoing media message as being sent, with its attachments, next in the thread's
   * order, and refreshes the thread.
   */
  public long insertMessageOutbox(@Nullable SQLiteDatabase database, OutgoingMediaMessage message, long threadId,
                                  @Nullable String editMessageIds)
      throws MmsException
  {
    // orderId -1 asks insertOutbox for the next free order slot. No extra type bits are added and
    // the row is not marked as a forward.
    return insertOutbox(writable(database), message, threadId, message.getRecipient(), editMessageIds,
                        message.getSentTimeMillis(), message.getSubscriptionId(), message.getExpiresIn(), -1, 0, false);
  }

  /**
   * Stores a forward as being sent. A forward of a stored message (oldMessageId set) copies the
   * stored attachments' bytes into new rows.
   */
  public long insertMessageOutboxForForward(@Nullable SQLiteDatabase database, long oldMessageId, OutgoingMediaMessage message,
                                            long threadId, Recipient recipient, @Nullable String editMessageIds,
                                            long dateSent, long subscriptionId, long expiresIn, boolean forwardOfStored)
      throws MmsException
  {
    // The given recipient, sent time, subscription and expiry take the place of the message's own,
    // and the row is stored with is_forward set. The subscription id is cast to int, so only
    // values in int range keep their value.
    return insertOutbox(writable(database), message, threadId, recipient, editMessageIds, dateSent, (int) subscriptionId,
                        expiresIn, -1, 0, true);
  }

  /** A group update or quit sent from here, stored with its summary in group_body. */
  public long insertGroupMessageOutbox(@Nullable SQLiteDatabase database, OutgoingGroupMediaMessage message, long threadId,
                                       long orderId, boolean createPin, boolean deletePin)
      throws MmsException
  {
    // The pin flags become extra type bits ORed into msg_box, so createPin true and deletePin
    // false give GROUP_CREATE_PIN_BIT alone. The caller's orderId is used as it is.
    long extra = (createPin ? Types.GROUP_CREATE_PIN_BIT : 0) | (deletePin ? Types.GROUP_DELETE_PIN_BIT : 0);
    return insertOutbox(writable(database), message, threadId, message.getRecipient(), null, message.getSentTimeMillis(),
                        message.getSubscriptionId(), message.getExpiresIn(), orderId, extra, false);
  }

  private long insertOutbox(SQLiteDatabase db, OutgoingMediaMessage message, long threadId, Recipient recipient,
                            @Nullable String editMessageIds, long dateSent, int subscriptionId, long expiresIn,
                            long orderId, long extraType, boolean forward)
      throws MmsException
  {
    ThreadDatabase threads = DatabaseFactory.getThreadDatabase(context);
    // orderId -1 means the next slot, so a thread whose order count is 41 gives 42. Any other
    // orderId is stored as given.
    long           order   = orderId != -1 ? orderId : threads.getOrderCount(threadId) + 1;
    // The base type is sending, with the secure flag chosen by the message, and the caller's extra
    // bits are ORed in. Group update and quit bits are added just below.
    long           type    = Types.getOutgoingSendingType(message.isSecure()) | extraType;

    if (message instanceof OutgoingGroupMediaMessage) {
      OutgoingGroupMediaMessage group = (OutgoingGroupMediaMessage) message;
      if (group.isGroupUpdate()) type |= Types.GROUP_UPDATE_BIT;
      if (group.isGroupQuit())   type |= Types.GROUP_QUIT_BIT;
    }

    ContentValues values = new ContentValues();
    values.put("address", recipient.getAddress().serialize());
    values.put("thread_id", threadId);
    values.put("date", dateSent);
    // date keeps the sent time and date_received the local insert time. read is 1 because a
    // message written from here is not unread.
    values.put("date_received", System.currentTimeMillis());
    values.put("msg_box", type);
    values.put("read", 1);
    values.put("body", message.getBody());
    values.put("part_count", message.getAttachments().size());
    values.put("subscription_id", subscriptionId);
    values.put("expires_in", expiresIn);
    values.put("is_link", message.isLink() ? 1 : 0);
    values.put("is_formatted_text", message.isFormattedText() ? 1 : 0);
    values.put("is_forward", forward ? 1 : 0);
    values.put("is_delete_messages", message.isDeleteMessages() ? 1 : 0);
    // The deleted message ids are stored comma-joined, or NULL when there are none.
    values.put("deleted_messages", message.getDeletedMessages().isEmpty() ? null : TextUtils.join(",", message.getDeletedMessages()));
    values.put("edit_message_ids", editMessageIds);
    values.put("edit_message_timestamp", message.getEditTimestamp());
    values.put("forward_owner", message.getOwner());
    values.put("scheduled_message", message.isScheduledMessage() ? 1 : 0);
    values.put("server_timestamp", message.getServerTimestamp());
    values.put("dangerous_urls", message.getDangerousUrls());
    values.put("is_emergency", message.isEmergency() ? 1 : 0);
    values.put("order_id", order);
    // putShared can throw MmsException here, before anything is written to the database.
    putShared(values, message.getSharedContacts(), message.getSharedLocation(), message.getMentions(), message.getLinkPreviews());

    // quote_id stores the quoted message's id as QuoteModel gives it. deleteQuote later matches
    // this column against a sent time.
    QuoteModel quote = message.getOutgoingQuote();
    if (quote != null) {
      values.put("quote_id", quote.getId());
      values.put("quote_author", quote.getAuthor().serialize());
      values.put("quote_body", quote.getText());
    }

    if (message instanceof OutgoingGroupMediaMessage) {
      values.put("group_body", ((OutgoingGroupMediaMessage) message).getGroupBody());
      values.put("poll_uuid", ((OutgoingGroupMediaMessage) message).getPollUuid());
      values.put("exam_uuid", ((OutgoingGroupMediaMessage) message).getExamUuid());
    }

    // The row and its attachments commit or roll back together.
    long messageId = insertMediaMessage(db, values, message.getAttachments());

    // The order count only moves forward. A group message stored with orderId 10 in a thread
    // already at 41 leaves the count at 41, while the default slot 42 raises it to 42. These
    // thread writes use the same db, so inside a caller's transaction they commit with it.
    if (order > threads.getOrderCount(threadId)) threads.setOrderCount(db, threadId, order);
    threads.update(db, threadId, true);
    threads.setLastSeen(db, threadId);
    threads.setHasSent(db, threadId, true);
    // Listeners are notified only after the thread row has been refreshed.
    notifyConversationListeners(threadId);

    return messageId;
  }

  /**
   * Stores a media message that arrived (decrypted) in the given thread, its attachments as
   * pointers to download, and refreshes the thread. Returns nothing when the thread is unknown.
   */
  public Optional<InsertResult> insertSecureDecryptedMessageInbox(@Nullable SQLiteDatabase database, IncomingMediaMessage message,
                                                                  long threadId)
      throws MmsException
  {
    SQLiteDatabase db      = writable(database);
    ThreadDatabase threads = DatabaseFactory.getThreadDatabase(context);

    // -1 means find the thread: the group's recipient when the message has a group id, otherwise
    // the sender's. The reassignment is local, so a caller that passed -1 keeps its own -1.
    if (threadId == -1) {
      Recipient recipient = Recipient.from(context, message.getGroupId() != null ? message.getGroupId() : message.getFrom(), false);
      threadId = threads.getThreadIdFor(recipient);
    }

    // Unlike insertOutbox, an incoming row always takes the next slot after the thread's current
    // order count.
    long order = threads.getOrderCount(threadId) + 1;
    long type  = Types.getIncomingEncryptedMessageType();

    if (message.isExpirationUpdate()) type |= Types.EXPIRATION_TIMER_UPDATE_BIT;

    ContentValues values = new ContentValues();
    values.put("address", message.getFrom().serialize());
    values.put("thread_id", threadId);
    values.put("date", message.getSentTimeMillis());
    values.put("date_received", System.currentTimeMillis());
    values.put("msg_box", type);
    // Incoming rows start unread until markThreadRead sets read to 1.
    values.put("read", 0);
    values.put("body", message.getBody());
    values.put("part_count", message.getAttachments().size());
    values.put("subscription_id", message.getSubscriptionId());
    values.put("expires_in", message.getExpiresIn());
    values.put("is_link", message.isLink() ? 1 : 0);
    values.put("is_formatted_text", message.isFormattedText() ? 1 : 0);
    values.put("is_forward", message.isForward() ? 1 : 0);
    values.put("forward_owner", message.getOwner());
    values.put("server_timestamp", message.getServerTimestamp());
    values.put("poll_uuid", message.getPollUuid());
    values.put("exam_uuid", message.getExamUuid());
    values.put("dangerous_urls", message.getDangerousUrls());
    values.put("order_id", order);
    putShared(values, message.getSharedContacts(), message.getSharedLocation(), message.getMentions(), message.getLinkPreviews());

    QuoteModel quote = message.getQuote();
    if (quote != null) {
      values.put("quote_id", quote.getId());
      values.put("quote_author", quote.getAuthor().serialize());
      values.put("quote_body", quote.getText());
    }

    long messageId = insertMediaMessage(db, values, message.getAttachments());

    // Sets the count to the slot just used, which is always one more than it was before.
    threads.setOrderCount(db, threadId, order);
    threads.update(db, threadId, true);
    notifyConversationListeners(threadId);

    // The result is always present. It carries the thread id used, which may be the one looked up
    // above.
    return Optional.of(new InsertResult(messageId, threadId));
  }

  /**
   * Inserts the row and then its attachments in one transaction. If the attachment insert throws,
   * endTransaction in finally runs without setTransactionSuccessful, so the message row is rolled
   * back too. When a caller passes a database that already has a transaction open, this
   * transaction nests inside it.
   */
  private long insertMediaMessage(SQLiteDatabase db, ContentValues values, List<Attachment> attachments) throws MmsException {
    db.beginTransaction();
    try {
      long messageId = db.insert(TABLE_NAME, null, values);
      DatabaseFactory.getAttachmentDatabase(context).insertAttachmentsForMessage(db, messageId, attachments);
      db.setTransactionSuccessful();
      return messageId;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Empty lists and a null location are stored as NULL, which readList and Reader read back as
   * empty lists and no place. A serialization IOException becomes MmsException.
   */
  private static void putShared(ContentValues values, List<Contact> contacts, @Nullable Place location, List<Mention> mentions,
                                List<LinkPreview> previews)
      throws MmsException
  {
    try {
      values.put("shared_contacts", contacts.isEmpty() ? null : JsonUtils.toJson(contacts));
      values.put("shared_location", location != null ? location.serialize() : null);
      values.put("shared_mentions", mentions.isEmpty() ? null : JsonUtils.toJson(mentions));
      values.put("previews", previews.isEmpty() ? null : JsonUtils.toJson(previews));
    } catch (IOException e) {
      throw new MmsException(e);
    }
  }

  /**
   * Parses a JSON array one object at a time into a mutable list. NULL or "" gives an empty list.
   * On a parse failure the error is logged and the items read so far are returned, so a broken
   * second entry leaves a list of one.
   */
  private static <T> List<T> readList(@Nullable String json, Class<T> type) {
    List<T> items = new LinkedList<>();
    if (TextUtils.isEmpty(json)) return items;

    try {
      JSONArray array = new JSONArray(json);
      for (int i = 0; i < array.length(); i++) items.add(JsonUtils.fromJson(array.getJSONObject(i).toString(), type));
    } catch (Exception e) {
      Log.w("MmsDatabase", e);
    }
    return items;
  }

  public void markAsSent(long messageId, boolean secure) {
    markAsSent(null, messageId, secure);
  }

  /** Moves the row from sending to sent, as a push message when it went encrypted. */
  public void markAsSent(@Nullable SQLiteDatabase database, long messageId, boolean secure) {
    // Replaces the base type bits with the sent type. An encrypted send also ORs in the push and
    // secure bits.
    updateMailboxBitmask(writable(database), messageId, Types.BASE_TYPE_MASK,
                         Types.BASE_SENT_TYPE | (secure ? Types.PUSH_MESSAGE_BIT | Types.SECURE_MESSAGE_BIT : 0));
  }

  public void markAsSentFailed(long messageId) {
    updateMailboxBitmask(databaseHelper.getWritableDatabase(), messageId, Types.BASE_TYPE_MASK, Types.BASE_SENT_FAILED_TYPE);
  }

  /**
   * The SQL keeps every msg_box bit outside maskOff, so a group-update bit survives, and then ORs
   * in maskOn. The thread id is looked up after the update, so an id with no row refreshes thread
   * -1.
   */
  private void updateMailboxBitmask(SQLiteDatabase db, long messageId, long maskOff, long maskOn) {
    db.execSQL("UPDATE mms SET msg_box = (msg_box & ~?) | ? WHERE _id = ?", new Object[] {maskOff, maskOn, messageId});

    long threadId = getThreadIdForMessage(messageId);
    DatabaseFactory.getThreadDatabase(context).update(db, threadId, false);
    notifyConversationListeners(threadId);
  }

  /**
   * Stores a message's link previews, each naming the attachment its picture was stored in
   * (insertedAttachments: picture to attachment id). A threadId of 0 or less is looked up.
   */
  public void updateMessageWithSharedLinkPreview(@Nullable SQLiteDatabase database, @NonNull Map<Attachment, AttachmentId> insertedAttachments,
                                                 @NonNull List<LinkPreview> previews, long messageId, long threadId, boolean notify)
      throws MmsException
  {
    // Points each preview's picture at the attachment id that the picture got when stored. A
    // picture missing from the map gets a null id, because Map.get returns null. Previews without
    // a thumbnail are left as they are.
    for (LinkPreview preview : previews) {
      if (preview.getThumbnail().isPresent()) preview.setAttachmentId(insertedAttachments.get(preview.getThumbnail().get()));
    }

    ContentValues values = new ContentValues();
    try {
      // An empty list is stored as NULL, which readList reads back as an empty list.
      values.put("previews", previews.isEmpty() ? null : JsonUtils.toJson(previews));
    } catch (IOException e) {
      throw new MmsException(e);
    }
    SQLiteDatabase db = database != null ? database : databaseHelper.getWritableDatabase();
    db.update(TABLE_NAME, values, "_id = ?", new String[] {String.valueOf(messageId)});
    // Listeners are notified only when notify is set. A thread id of 0 or less is looked up from
    // the message.
    if (notify) notifyConversationListeners(threadId > 0 ? threadId : getThreadIdForMessage(messageId));
  }

  public void markAsNotified(long messageId) {
    ContentValues values = new ContentValues();
    values.put("notified", 1);
    // Unlike most writers here, this notifies no listeners.
    databaseHelper.getWritableDatabase().update(TABLE_NAME, values, "_id = ?", new String[] {String.valueOf(messageId)});
  }

  public void markExpireStarted(long messageId) {
    ContentValues values = new ContentValues();
    // expire_started takes the local time at the moment of the call.
    values.put("expire_started", System.currentTimeMillis());
    databaseHelper.getWritableDatabase().update(TABLE_NAME, values, "_id = ?", new String[] {String.valueOf(messageId)});
    notifyConversationListeners(getThreadIdForMessage(messageId));
  }

  /**
   * Counts a delivery or read receipt on the outgoing row the receipt names (its sent time and its
   * recipient, or any member of a group). Returns the row's id, or -1 when no row matched.
   */
  public long incrementReceiptCount(@Nullable SQLiteDatabase database, SyncMessageId messageId, long timestamp,
                                    boolean deliveryReceipt, boolean readReceipt)
  {
    SQLiteDatabase db = writable(database);

    // Candidates are the rows with the receipt's sent time. Several rows, even from different
    // threads, can share one.
    try (Cursor cursor = db.query(TABLE_NAME, new String[] {"_id", "thread_id", "address", "msg_box"}, "date = ?",
                                  new String[] {String.valueOf(messageId.getTimetamp())}, null, null, null))
    {
      while (cursor != null && cursor.moveToNext()) {
        // Incoming rows are skipped, since only messages sent from here take receipts.
        if (!Types.isOutgoingMessageType(cursor.getLong(3))) continue;

        Address theirAddress = messageId.getAddress();
        Address ourAddress   = Address.fromSerialized(cursor.getString(2));

        // A row matches when its address equals the receipt's address, when Util.isOwnNumber says
        // the receipt's address is one of this user's own, or when the row went to a group or
        // channel, whose members may each send receipts.
        if (ourAddress.equals(theirAddress) || org.velreno.securesms.util.Util.isOwnNumber(context, theirAddress) ||
            ourAddress.isGroupOrChannel())
        {
          long id       = cursor.getLong(0);
          long threadId = cursor.getLong(1);

          // A read receipt raises read_receipt_count and stores timestamp as the read time. Any
          // other call raises delivery_receipt_count.
          if (readReceipt) {
            db.execSQL("UPDATE mms SET read_receipt_count = read_receipt_count + 1, read_timestamp = ? WHERE _id = ?",
                       new Object[] {timestamp, id});
          } else {
            db.execSQL("UPDATE mms SET delivery_receipt_count = delivery_receipt_count + 1 WHERE _id = ?", new Object[] {id});
          }
          DatabaseFactory.getThreadDatabase(context).update(db, threadId, false);
          notifyConversationListeners(threadId);
          // Only the first matching row is counted. Later rows with the same sent time are left
          // untouched.
          return id;
        }
      }
    }

    return -1;
  }

  /** Marks the thread's incoming rows read and returns how many were unread. */
  int markThreadRead(SQLiteDatabase db, long threadId) {
    // Sets read and a read time of now on every row of the thread that is still unread. The return
    // value is update's row count, e.g. 3 when three rows were unread.
    ContentValues values = new ContentValues();
    values.put("read", 1);
    values.put("read_timestamp", System.currentTimeMillis());
    return db.update(TABLE_NAME, values, "thread_id = ? AND read = 0", new String[] {String.valueOf(threadId)});
  }

  /** The thread's pinned media messages. */
  public List<PinnedMessageUiModel> getPinnedMessages(long threadId) {
    List<PinnedMessageUiModel> pinned = new LinkedList<>();
    // A row counts as pinned only when the column is exactly 1, so -1 and 0 are both unpinned.
    // Rows come newest sent first, and a NULL body becomes "".
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"date", "body", "order_id"},
                                                                    "thread_id = ? AND is_pinned_message = 1",
                                                                    new String[] {String.valueOf(threadId)}, null, null, "date DESC"))
    {
      while (cursor != null && cursor.moveToNext()) {
        pinned.add(new PinnedMessageUiModel(cursor.getLong(0), cursor.getString(1) == null ? "" : cursor.getString(1), true, null, null,
                                            false, false, false, false, false, cursor.getLong(2),
                                            new LinkedList<>(), new LinkedList<>()));
      }
    }
    return pinned;
  }

  public void updatePinMessageStatus(long threadId, long timestamp, boolean pinned) {
    ContentValues values = new ContentValues();
    values.put("is_pinned_message", pinned ? 1 : 0);
    values.put("pinned_message_received_timestamp", System.currentTimeMillis());
    // Matches on thread and sent time, so every row of the thread sent at that millisecond
    // changes. The received-time column takes the local time both when pinning and when unpinning.
    databaseHelper.getWritableDatabase().update(TABLE_NAME, values, "thread_id = ? AND date = ?",
                                                new String[] {String.valueOf(threadId), String.valueOf(timestamp)});
    notifyConversationListeners(threadId);
  }

  /**
   * Stores many outgoing media messages (debug data) in one transaction, in the given thread, each
   * sent to its own recipient unless one is given; extraType adds type bits to every row.
   */
  public List<SendMediaMessage> insertMessagesOutbox(List<OutgoingMediaMessage> messages, long threadId,
                                                     @Nullable SQLiteDatabase database, @Nullable String editMessageIds,
                                                     @Nullable Recipient recipient, long extraType)
      throws MmsException
  {
    SQLiteDatabase         db     = writable(database);
    List<SendMediaMessage> stored = new LinkedList<>();

    // Each insertOutbox call opens its own transaction nested in this one. The rows commit only
    // when this outer transaction succeeds, so an exception from any message stores none of them.
    db.beginTransaction();
    try {
      for (OutgoingMediaMessage message : messages) {
        // A null recipient falls back to each message's own recipient. Every call passes orderId
        // -1, so each message asks for the next free slot.
        long messageId = insertOutbox(db, message, threadId, recipient != null ? recipient : message.getRecipient(), editMessageIds,
                                      message.getSentTimeMillis(), message.getSubscriptionId(), message.getExpiresIn(), -1,
                                      extraType, false);
        stored.add(new SendMediaMessage(messageId, message));
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return stored;
  }

  /** Stores many incoming media messages (debug data) in one transaction; -1 finds each one's thread. */
  public List<InsertResult> insertSecureDecryptedDebugMessagesInbox(List<IncomingMediaMessage> messages, long threadId)
      throws MmsException
  {
    SQLiteDatabase     db     = databaseHelper.getWritableDatabase();
    List<InsertResult> stored = new LinkedList<>();

    db.beginTransaction();
    try {
      for (IncomingMediaMessage message : messages) {
        // threadId is passed unchanged to every call, so with -1 each message finds its own
        // thread.
        Optional<InsertResult> result = insertSecureDecryptedMessageInbox(db, message, threadId);
        if (result.isPresent()) stored.add(result.get());
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return stored;
  }

  /** The message that carries the poll (or task) with this uuid. */
  public MessageRecord getMessageRecordForPoll(String pollUuid) throws NoSuchMessageException {
    // Several rows could share the uuid, and only the first returned is read. No row throws
    // NoSuchMessageException.
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, "poll_uuid = ?", new String[] {pollUuid},
                                                                    null, null, null))
    {
      MessageRecord record = readerFor(cursor).getNext();
      if (record == null) throw new NoSuchMessageException("No message for poll: " + pollUuid);
      return record;
    }
  }

  /** The thread of the message that carries the poll, or -1. */
  public long getThreadIdForPoll(String pollUuid) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"thread_id"}, "poll_uuid = ?",
                                                                    new String[] {pollUuid}, null, null, null))
    {
      // -1 when no row carries the uuid.
      return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
    }
  }

  /**
   * Shows the message as deleted for everyone: its body goes, it keeps its place in the thread
   * (type is its msg_box, left as it is), and it stays starred or pinned only as the flags say.
   */
  public void markAsRemoteDelete(@Nullable SQLiteDatabase database, long messageId, long type, boolean deleted,
                                 boolean favorite, boolean pinned)
  {
    // The body becomes NULL. The pin column is set to -1 only when pinned is false and is left as
    // it is otherwise.
    ContentValues values = new ContentValues();
    values.put("is_delete_messages", deleted ? 1 : 0);
    values.put("body", (String) null);
    values.put("is_favorite", favorite ? 1 : 0);
    if (!pinned) values.put("is_pinned_message", -1);
    // The update also requires msg_box to equal type, so a row whose type differs changes nothing.
    // Listeners are notified either way.
    writable(database).update(TABLE_NAME, values, "_id = ? AND msg_box = ?", new String[] {String.valueOf(messageId), String.valueOf(type)});
    notifyConversationListeners(getThreadIdForMessage(messageId));
  }

  /** Marks the quotes of the message sent at this time, in this thread, as quoting a deleted message. */
  public void deleteQuote(@Nullable SQLiteDatabase database, long threadId, long timestamp) {
    ContentValues values = new ContentValues();
    values.put("quote_deleted", 1);
    // Every row of the thread whose quote_id equals timestamp gets quote_deleted set to 1, and
    // their other quote columns stay as they are.
    writable(database).update(TABLE_NAME, values, "thread_id = ? AND quote_id = ?",
                              new String[] {String.valueOf(threadId), String.valueOf(timestamp)});
    notifyConversationListeners(threadId);
  }

  /** Deletes the message and its attachments, and refreshes its thread. */
  public boolean delete(long messageId) {
    SQLiteDatabase db       = databaseHelper.getWritableDatabase();
    // The thread id is read before the row goes, because afterwards the lookup would find nothing
    // and return -1.
    long           threadId = getThreadIdForMessage(messageId);

    // Attachments are deleted first, while the message id still names them. The method returns
    // true whether or not a row matched.
    DatabaseFactory.getAttachmentDatabase(context).deleteAttachmentsForMessage(messageId);
    db.delete(TABLE_NAME, "_id = ?", new String[] {String.valueOf(messageId)});
    DatabaseFactory.getThreadDatabase(context).update(db, threadId, false);
    notifyConversationListeners(threadId);
    return true;
  }

  /**
   * Deletes the attachments of every message in the thread, then all its rows, on the caller's db.
   * No thread refresh or notification happens here.
   */
  void deleteThread(SQLiteDatabase db, long threadId) {
    try (Cursor cursor = db.query(TABLE_NAME, new String[] {"_id"}, "thread_id = ?", new String[] {String.valueOf(threadId)},
                                  null, null, null))
    {
      while (cursor != null && cursor.moveToNext()) {
        DatabaseFactory.getAttachmentDatabase(context).deleteAttachmentsForMessage(cursor.getLong(0));
      }
    }
    db.delete(TABLE_NAME, "thread_id = ?", new String[] {String.valueOf(threadId)});
  }

  private SQLiteDatabase writable(@Nullable SQLiteDatabase database) {
    return database != null ? database : databaseHelper.getWritableDatabase();
  }

  /**
   * Reads mms rows as records, from the table itself or from a conversation query (where the sent
   * time is "date_sent" and the attachments come along as "attachment_json").
   */
  public class Reader {

    private final Cursor cursor;

    public Reader(Cursor cursor) {
      this.cursor = cursor;
    }

    /**
     * Returns null at the end of the cursor or when the cursor is null. Otherwise it steps one row
     * and reads it.
     */
    public MessageRecord getNext() {
      if (cursor == null || !cursor.moveToNext()) return null;
      return getCurrent();
    }

    /**
     * Reads the row at the cursor's current position, so the caller must first move the cursor,
     * with getNext or moveToFirst.
     */
    public MessageRecord getCurrent() {
      long      id            = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
      // Conversation queries name the sent time date_sent, and the plain table names it date.
      long      dateSent      = cursor.getLong(cursor.getColumnIndex("date_sent") >= 0 ? cursor.getColumnIndex("date_sent")
                                                                                         : cursor.getColumnIndexOrThrow("date"));
      long      dateReceived  = cursor.getLong(cursor.getColumnIndexOrThrow("date_received"));
      long      box           = cursor.getLong(cursor.getColumnIndexOrThrow("msg_box"));
      long      threadId      = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"));
      String    serialized    = cursor.getString(cursor.getColumnIndexOrThrow("address"));
      int       deviceId      = cursor.getInt(cursor.getColumnIndexOrThrow("address_device_id"));
      int       deliveryCount = cursor.getInt(cursor.getColumnIndexOrThrow("delivery_receipt_count"));
      int       readCount     = cursor.getInt(cursor.getColumnIndexOrThrow("read_receipt_count"));
      String    body          = cursor.getString(cursor.getColumnIndexOrThrow("body"));
      int       partCount     = cursor.getInt(cursor.getColumnIndexOrThrow("part_count"));
      int       subscription  = cursor.getInt(cursor.getColumnIndexOrThrow("subscription_id"));
      long      expiresIn     = cursor.getLong(cursor.getColumnIndexOrThrow("expires_in"));
      long      expireStarted = cursor.getLong(cursor.getColumnIndexOrThrow("expire_started"));
      boolean   forward       = cursor.getInt(cursor.getColumnIndexOrThrow("is_forward")) == 1;
      String    location      = cursor.getString(cursor.getColumnIndexOrThrow("shared_location"));

      // A NULL address becomes Address.UNKNOWN.
      Recipient individual   = Recipient.from(context, serialized != null ? Address.fromSerialized(serialized) : Address.UNKNOWN, true);
      // The conversation recipient is the thread's own when the thread database knows it, and
      // falls back to the individual sender otherwise.
      Recipient conversation = DatabaseFactory.getThreadDatabase(context).getRecipientForThreadId(threadId);

      // When the query brought attachment_json, the attachments are parsed from the row itself.
      // Otherwise each record costs one extra query by message id.
      List<DatabaseAttachment> attachments = cursor.getColumnIndex("attachment_json") >= 0
                                             ? DatabaseFactory.getAttachmentDatabase(context).getAttachment(cursor)
                                             : DatabaseFactory.getAttachmentDatabase(context).getAttachmentsForMessage(id);

      // A location that fails to deserialize is logged, and the record gets no place.
      Place place = null;
      if (!TextUtils.isEmpty(location)) {
        try {
          place = Place.deserialize(location);
        } catch (IOException e) {
          Log.w("MmsDatabase", e);
        }
      }

      MediaMmsMessageRecord record = new MediaMmsMessageRecord(context, id, conversation != null ? conversation : individual,
                                                               individual, deviceId, dateSent, dateReceived, deliveryCount,
                                                               threadId, body, new SlideDeck(context, attachments), partCount,
                                                               box, readMismatches(cursor), Collections.emptyList(),
                                                               subscription, expiresIn, expireStarted, readCount,
                                                               readList(cursor.getString(cursor.getColumnIndexOrThrow("shared_contacts")), Contact.class),
                                                               place,
                                                               readList(cursor.getString(cursor.getColumnIndexOrThrow("shared_mentions")), Mention.class),
                                                               readList(cursor.getString(cursor.getColumnIndexOrThrow("previews")), LinkPreview.class),
                                                               Collections.emptyList(), forward);
      record.setSelfMention(cursor.getInt(cursor.getColumnIndexOrThrow("mentions_self")) == 1);
      record.setPollUuid(cursor.getString(cursor.getColumnIndexOrThrow("poll_uuid")));
      record.setExamUuid(cursor.getString(cursor.getColumnIndexOrThrow("exam_uuid")));
      record.setGroupBody(cursor.getString(cursor.getColumnIndexOrThrow("group_body")));
      record.setGroupedMedia(cursor.getInt(cursor.getColumnIndexOrThrow("grouped_media")));
      record.setGroupedMediaId(cursor.getLong(cursor.getColumnIndexOrThrow("grouped_media_id")));
      // readColumns runs last and sets the shared columns, so the cursor must also carry all of
      // those.
      readColumns(record, cursor);
      return record;
    }

    public void close() {
      // Closes the wrapped cursor. The Reader cannot be used afterwards.
      cursor.close();
    }
  }
}
