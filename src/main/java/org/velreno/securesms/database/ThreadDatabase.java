/*
 * Keeps the per-conversation summary table that the conversation list reads, along with the
 * operations that change it: pinning, archiving, favourites, read state, trimming and deleting.
 * Message changes flow back through update(), which recounts a thread's visible sms and mms rows
 * and copies the newest one into the row's snippet fields; trimThread and deleteConversations call
 * it inside their own work. Methods taking a nullable SQLiteDatabase use the caller's database,
 * and so its transaction, when one is passed, and the writable one otherwise. List queries
 * register their cursors for conversation-list notifications, and most writes fire that
 * notification afterwards, while the order count, last-seen, has-sent and pin-sync timestamp
 * writes fire none. Reader turns list rows into ThreadRecord objects.
 */
package org.velreno.securesms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;
import org.velreno.securesms.database.model.ThreadRecord;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.util.GroupUtil;
import org.velreno.securesms.v2.dal.ConversationCounts;
import org.whispersystems.libsignal.util.Pair;

/**
 * The thread table: one row per conversation, keyed by the conversation's address
 * ("recipient_ids"), with the snippet, counts and flags the conversation list shows.
 */
public class ThreadDatabase extends Database {

  public static final String TABLE_NAME = "thread";

  /** Distribution type of an ordinary conversation, the one a thread gets unless told. */
  private static final int DEFAULT_DISTRIBUTION_TYPE = 2;

  /**
   * recipient_ids is UNIQUE, so an address maps to at most one thread. pinned is 0 for an unpinned
   * thread and otherwise a rising position; read starts at 1; order_count holds the thread's last
   * handed-out order_id.
   */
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

  /**
   * The first index serves the address lookups; the second covers the archived and message_count
   * filters that the list and count queries apply.
   */
  public static final String[] CREATE_INDEXS = {
      "CREATE INDEX IF NOT EXISTS thread_recipient_ids_index ON thread (recipient_ids);",
      "CREATE INDEX IF NOT EXISTS archived_count_index ON thread (archived, message_count);"
  };

  /** The columns of a conversation list row, in the order the list's own header rows use. */
  private static final String[] LIST_COLUMNS = {"_id", "date", "message_count", "recipient_ids", "snippet", "sender_name",
                                                "snippet_cs", "read", "unread_count", "type", "error", "snippet_type",
                                                "snippet_uri", "archived", "status", "delivery_receipt_count",
                                                "expires_in", "last_seen", "read_receipt_count", "message_id",
                                                "member_count", "pinned", "snippet_content_type", "is_formatted_text",
                                                "file_name", "is_favorite", "self_mention_count"};

  /** Threads with messages, and every group and channel thread even while empty. */
  private static final String SHOWN = "(message_count != 0 OR recipient_ids LIKE '__textsecure_group__!%' " +
                                      "OR recipient_ids LIKE '__text_unsecure_channel__!%')";

  /** The rows of a thread the conversation shows: no deletion notices, no edited originals. */
  private static final String VISIBLE_MESSAGES = "thread_id = ? AND is_delete_messages = 0 AND is_original_message = 0 " +
                                                 "AND edit_message_timestamp = -1";

  public ThreadDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  /** The thread of an address, or -1 when it has none. */
  public long getThreadIdForAddress(Address address) {
    // Because recipient_ids is UNIQUE, the first row is the only one.
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"_id"}, "recipient_ids = ?",
                                                                    new String[] {address.serialize()}, null, null, null))
    {
      if (cursor != null && cursor.moveToFirst()) return cursor.getLong(0);
    }

    // -1 is the not-found value; getThreadIdForAddresses drops it.
    return -1;
  }

  /**
   * Ascending pinned puts the earliest-pinned thread first, since pinConversations hands out
   * rising numbers; the registered cursor is told to refresh when the list is notified.
   */
  public Cursor getConversationListPinned() {
    Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, LIST_COLUMNS, "archived = 0 AND pinned != 0 AND " + SHOWN,
                                                               null, null, null, "pinned ASC, date DESC");
    setNotifyConversationListListeners(cursor);
    return cursor;
  }

  public Cursor getConversationListWithoutPinned(String offset, int limit) {
    // The LIMIT clause is "offset, count": offset "20" with limit 10 gives the 21st to 30th
    // unpinned thread by date.
    Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, LIST_COLUMNS, "archived = 0 AND pinned = 0 AND " + SHOWN,
                                                               null, null, null, "date DESC", offset + ", " + limit);
    setNotifyConversationListListeners(cursor);
    return cursor;
  }

  /** The shown threads of the given addresses, newest first (a search's thread results). */
  public Cursor getFilteredConversationList(@Nullable List<Address> addresses) {
    // Returns a null cursor, not an empty one, when there are no addresses, so callers have to
    // check for it.
    if (addresses == null || addresses.isEmpty()) return null;

    String[] args = new String[addresses.size()];
    for (int i = 0; i < args.length; i++) args[i] = addresses.get(i).serialize();
    // One placeholder per address, bound in list order: three addresses give "recipient_ids IN
    // (?,?,?)".
    String in = "recipient_ids IN (" + android.text.TextUtils.join(",", java.util.Collections.nCopies(args.length, "?")) + ")";

    Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, LIST_COLUMNS, in + " AND " + SHOWN,
                                                               args, null, null, "date DESC");
    setNotifyConversationListListeners(cursor);
    return cursor;
  }

  public Cursor getArchivedConversationList(int limit) {
    // Only a row count limits the archive, with no offset, so it is always read from the newest
    // thread down.
    Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, LIST_COLUMNS, "archived = 1 AND " + SHOWN,
                                                               null, null, null, "date DESC", String.valueOf(limit));
    setNotifyConversationListListeners(cursor);
    return cursor;
  }

  public ConversationCounts getConversationCounts() {
    // One pass over shown threads sums four flags: pinned and unarchived, unpinned and unarchived,
    // archived with unread messages, and archived at all; the last becomes a boolean. Threads A
    // (pinned) and B (archived, two unread) give 1, 0, 1 and true.
    String query = "SELECT " +
                   "SUM(CASE WHEN archived = 0 AND pinned != 0 THEN 1 ELSE 0 END), " +
                   "SUM(CASE WHEN archived = 0 AND pinned = 0 THEN 1 ELSE 0 END), " +
                   "SUM(CASE WHEN archived = 1 AND unread_count > 0 THEN 1 ELSE 0 END), " +
                   "SUM(CASE WHEN archived = 1 THEN 1 ELSE 0 END) " +
                   "FROM thread WHERE " + SHOWN;

    // An aggregate with no GROUP BY yields exactly one row, so moveToFirst needs no check.
    try (Cursor cursor = databaseHelper.getReadableDatabase().rawQuery(query, (String[]) null)) {
      cursor.moveToFirst();
      return new ConversationCounts(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3) > 0);
    }
  }

  /**
   * Recomputes the thread row from its messages: count, unread and self-mention counts, and the
   * snippet, date and delivery state of the newest message. Unarchive takes the thread out of the
   * archive.
   */
  public void update(@Nullable SQLiteDatabase database, long threadId, boolean unarchive) {
    // Passing the caller's database keeps the recount inside its transaction, as trimThread and
    // deleteConversations do. Two copies of the id fill the two placeholders that the
    // newest-message query carries.
    SQLiteDatabase db   = database != null ? database : databaseHelper.getWritableDatabase();
    String[]       args = new String[] {String.valueOf(threadId), String.valueOf(threadId)};

    ContentValues values = new ContentValues();

    // VISIBLE_MESSAGES has one placeholder and appears five times, hence five id copies.
    // Self-mentions are counted in mms only.
    try (Cursor cursor = db.rawQuery("SELECT (SELECT COUNT(*) FROM sms WHERE " + VISIBLE_MESSAGES + ") + " +
                                     "(SELECT COUNT(*) FROM mms WHERE " + VISIBLE_MESSAGES + "), " +
                                     "(SELECT COUNT(*) FROM sms WHERE read = 0 AND " + VISIBLE_MESSAGES + ") + " +
                                     "(SELECT COUNT(*) FROM mms WHERE read = 0 AND " + VISIBLE_MESSAGES + "), " +
                                     "(SELECT COUNT(*) FROM mms WHERE read = 0 AND mentions_self = 1 AND " + VISIBLE_MESSAGES + ")",
                                     new String[] {args[0], args[0], args[0], args[0], args[0]}))
    {
      cursor.moveToFirst();
      values.put("message_count", cursor.getInt(0));
      values.put("unread_count", cursor.getInt(1));
      // read is the inverse of having unread messages: 3 unread gives unread_count 3 and read 0,
      // while 0 unread gives read 1. Recounting also replaces a manual -99 mark from setUnread.
      values.put("read", cursor.getInt(1) == 0 ? 1 : 0);
      values.put("self_mention_count", cursor.getInt(2));
    }

    // Picks the newest visible message across both tables. sms supplies NULL content type and file
    // name so the column lists line up; mms takes them from its lowest-_id part row. The ORDER BY
    // applies to the whole union, by order_id first and by received date only on ties, and rows
    // with grouped_media = 1 are left out.
    String newest = "SELECT _id, body, date AS date_received, type, address, delivery_receipt_count, read_receipt_count, " +
                    "expires_in, is_formatted_text, NULL AS ct, NULL AS file_name, order_id FROM sms WHERE " + VISIBLE_MESSAGES +
                    " UNION ALL " +
                    "SELECT mms._id, body, date_received, msg_box, address, delivery_receipt_count, read_receipt_count, " +
                    "expires_in, is_formatted_text, (SELECT ct FROM part WHERE mid = mms._id ORDER BY _id LIMIT 1), " +
                    "(SELECT file_name FROM part WHERE mid = mms._id ORDER BY _id LIMIT 1), order_id FROM mms WHERE " +
                    VISIBLE_MESSAGES + " AND grouped_media != 1 ORDER BY order_id DESC, date_received DESC LIMIT 1";

    try (Cursor cursor = db.rawQuery(newest, args)) {
      if (cursor.moveToFirst()) {
        long    type     = cursor.getLong(3);
        // The type column holds the sms type or the mms msg_box; both go through the same outgoing
        // check.
        boolean outgoing = MmsSmsColumns.Types.isOutgoingMessageType(type);
        String  sender   = cursor.getString(4);

        values.put("message_id", cursor.getLong(0));
        values.put("snippet", cursor.getString(1));
        values.put("date", cursor.getLong(2));
        values.put("snippet_type", type);
        // Outgoing messages and rows without an address store no sender name.
        values.put("sender_name", outgoing || sender == null ? null : Recipient.from(context, Address.fromSerialized(sender), false).toShortString());
        values.put("delivery_receipt_count", cursor.getInt(5));
        values.put("read_receipt_count", cursor.getInt(6));
        values.put("expires_in", cursor.getLong(7));
        values.put("is_formatted_text", cursor.getInt(8));
        values.put("snippet_content_type", cursor.getString(9));
        values.put("file_name", cursor.getString(10));
      } else {
        // With no visible message left, the snippet fields are cleared, while date, snippet_type,
        // receipt counts and expiry keep their old values.
        values.putNull("snippet");
        values.putNull("sender_name");
        values.putNull("snippet_content_type");
        values.putNull("file_name");
        values.put("message_id", 0);
      }
    }

    if (unarchive) values.put("archived", 0);

    // A thread id with no row updates nothing and raises no error.
    db.update(TABLE_NAME, values, "_id = ?", new String[] {String.valueOf(threadId)});
    notifyConversationListListeners();
  }

  /** Pins the threads after those already pinned, in the order given. */
  public void pinConversations(Collection<Long> threadIds) {
    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    // The MAX read and the new numbers share one transaction, so the batch's positions follow the
    // highest pin read at its start.
    db.beginTransaction();
    try {
      long next;
      try (Cursor cursor = db.rawQuery("SELECT MAX(pinned) FROM thread", (String[]) null)) {
        // With pins 1 and 2 in use, next is 3, and pinning threads 7 and 9 gives them 3 and 4;
        // with rows but no pins, MAX is 0 and numbering starts at 1.
        next = cursor.moveToFirst() ? cursor.getLong(0) + 1 : 1;
      }

      for (long threadId : threadIds) {
        ContentValues values = new ContentValues();
        values.put("pinned", next++);
        // The pinned = 0 condition keeps an already pinned thread at its old position; next still
        // advances for it, leaving an unused number, which the ascending sort ignores.
        db.update(TABLE_NAME, values, "_id = ? AND pinned = 0", new String[] {String.valueOf(threadId)});
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    notifyConversationListListeners();
  }

  public void unpinConversations(Collection<Long> threadIds) {
    // Other pins keep their numbers, so the remaining order is unchanged; setFlag itself notifies
    // nothing, hence the call after the loop.
    for (long threadId : threadIds) setFlag("pinned", threadId, 0);
    notifyConversationListListeners();
  }

  public void archiveConversation(long threadId) {
    ContentValues values = new ContentValues();
    values.put("archived", 1);
    // Clearing the pin means a thread that is later unarchived returns unpinned.
    values.put("pinned", 0);
    databaseHelper.getWritableDatabase().update(TABLE_NAME, values, "_id = ?", new String[] {String.valueOf(threadId)});
    notifyConversationListListeners();
  }

  public void unarchiveConversation(long threadId) {
    // The pin was dropped on archiving and is not restored here.
    setFlag("archived", threadId, 0);
    notifyConversationListListeners();
  }

  public boolean isFavorite(long threadId) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"is_favorite"}, "_id = ?",
                                                                    new String[] {String.valueOf(threadId)}, null, null, null))
    {
      // An unknown thread reads as not favourite; only the value 1 counts as favourite.
      return cursor != null && cursor.moveToFirst() && cursor.getInt(0) == 1;
    }
  }

  /** Sets the thread's favorite flag: 1 adds it to the favorites, 0 takes it out. */
  public void addOrRemoveFavorite(@Nullable SQLiteDatabase database, long threadId, int favorite) {
    SQLiteDatabase db     = database != null ? database : databaseHelper.getWritableDatabase();
    ContentValues  values = new ContentValues();
    // The int is stored as given; isFavorite treats only 1 as set.
    values.put("is_favorite", favorite);
    db.update(TABLE_NAME, values, "_id = ?", new String[] {String.valueOf(threadId)});
    notifyConversationListListeners();
  }

  /** How many threads outside the archive hold unread messages. */
  public int getUnreadUnarchivedThreadCount() {
    // Uses the same SHOWN filter as the list queries, so the count matches what the list can show.
    return count("archived = 0 AND unread_count > 0 AND " + SHOWN);
  }

  public int getPinnedConversationListCount() {
    return count("archived = 0 AND pinned != 0 AND " + SHOWN);
  }

  /**
   * selection is spliced into the SQL with no bound arguments; returns 0 when no row comes back.
   */
  private int count(String selection) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM thread WHERE " + selection, (String[]) null)) {
      return cursor.moveToFirst() ? cursor.getInt(0) : 0;
    }
  }

  /**
   * Writes one int column of one thread and sends no notification, so callers notify.
   */
  private void setFlag(String column, long threadId, int value) {
    ContentValues values = new ContentValues();
    values.put(column, value);
    databaseHelper.getWritableDatabase().update(TABLE_NAME, values, "_id = ?", new String[] {String.valueOf(threadId)});
  }

  /** The highest order_id handed out in the thread. */
  public long getOrderCount(long threadId) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"order_count"}, "_id = ?",
                                                                    new String[] {String.valueOf(threadId)}, null, null, null))
    {
      // An unknown thread gives 0, as does a fresh thread through the column default.
      if (cursor != null && cursor.moveToFirst()) return cursor.getLong(0);
    }

    return 0;
  }

  public void setOrderCount(@Nullable SQLiteDatabase database, long threadId, long orderCount) {
    SQLiteDatabase db     = database != null ? database : databaseHelper.getWritableDatabase();
    ContentValues  values = new ContentValues();
    values.put("order_count", orderCount);
    // No notification follows, so list observers are not refreshed by this write.
    db.update(TABLE_NAME, values, "_id = ?", new String[] {String.valueOf(threadId)});
  }

  public void setLastSeen(@Nullable SQLiteDatabase database, long threadId) {
    SQLiteDatabase db     = database != null ? database : databaseHelper.getWritableDatabase();
    ContentValues  values = new ContentValues();
    // last_seen is wall-clock milliseconds.
    values.put("last_seen", System.currentTimeMillis());
    db.update(TABLE_NAME, values, "_id = ?", new String[] {String.valueOf(threadId)});
  }

  /** Marks the thread seen now when lastSeen is true, and stores whether this account has sent in it. */
  public void setLastSeenAndHasSent(@Nullable SQLiteDatabase database, long threadId, boolean lastSeen, boolean hasSent) {
    // With lastSeen false, only has_sent is written; both writes use the same database.
    if (lastSeen) setLastSeen(database, threadId);
    setHasSent(database, threadId, hasSent);
  }

  public void setHasSent(@Nullable SQLiteDatabase database, long threadId, boolean hasSent) {
    SQLiteDatabase db     = database != null ? database : databaseHelper.getWritableDatabase();
    ContentValues  values = new ContentValues();
    values.put("has_sent", hasSent ? 1 : 0);
    db.update(TABLE_NAME, values, "_id = ?", new String[] {String.valueOf(threadId)});
  }

  /** The thread of the recipient's address, or -1 when there is none yet. */
  public long getThreadIdIfExistsFor(Recipient recipient) {
    SQLiteDatabase db = databaseHelper.getReadableDatabase();

    // Same lookup as getThreadIdForAddress, taking the address from the recipient.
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
    // An existing thread is returned as is; distributionType only applies to a new row.
    long threadId = getThreadIdIfExistsFor(recipient);
    if (threadId != -1) return threadId;

    ContentValues values = new ContentValues();
    // A new personal thread has message_count 0, so SHOWN keeps it off the list until update()
    // counts a message; group and channel threads appear at once.
    values.put("date", System.currentTimeMillis());
    values.put("recipient_ids", recipient.getAddress().serialize());
    values.put("type", distributionType);
    values.put("message_count", 0);

    // The returned row id is the thread's _id, as _id is the INTEGER PRIMARY KEY.
    threadId = databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
    notifyConversationListListeners();
    return threadId;
  }

  public @Nullable Recipient getRecipientForThreadId(long threadId) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"recipient_ids"}, "_id = ?",
                                                                    new String[] {String.valueOf(threadId)}, null, null, null))
    {
      // Null when no thread has this id.
      if (cursor != null && cursor.moveToFirst()) {
        return Recipient.from(context, Address.fromSerialized(cursor.getString(0)), false);
      }
    }

    return null;
  }

  /**
   * The address a backup names the thread by, and whether it is a group or channel thread: a
   * group's id without its prefix, or the contact's address. Null for an unknown thread.
   */
  public @Nullable Pair<String, Boolean> getBackupAddressForThreadId(long threadId) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"recipient_ids"}, "_id = ?",
                                                                    new String[] {String.valueOf(threadId)}, null, null, null))
    {
      // A row whose recipient_ids is null gives null too.
      if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
        String  address = cursor.getString(0);
        // Group and channel addresses are cut down by GroupUtil; a contact's address is returned
        // unchanged.
        boolean group   = GroupUtil.isEncodedChannelOrGroup(address);
        return new Pair<>(group ? GroupUtil.getReducedGroupOrChannelId(address) : address, group);
      }
    }

    return null;
  }

  /** Deletes the thread's oldest messages beyond the newest length, favourites kept. */
  public void trimThread(long threadId, int length) {
    SQLiteDatabase db = databaseHelper.getWritableDatabase();

    // LIMIT "length, 1" skips the newest length messages and yields the next one. With length 500,
    // this finds the order_id of the 501st newest message, and everything at or below it that is
    // not a favourite is deleted.
    try (Cursor cursor = DatabaseFactory.getMmsSmsDatabase(context).queryTables(new String[] {"order_id"},
                                                                                 "thread_id = " + threadId, "order_id DESC",
                                                                                 length + ", 1"))
    {
      // A thread with no more than length messages returns here, skipping the recount and the
      // notification.
      if (cursor == null || !cursor.moveToFirst()) return;

      String   where = "thread_id = ? AND order_id <= ? AND is_favorite = 0";
      String[] args  = new String[] {String.valueOf(threadId), String.valueOf(cursor.getLong(0))};

      // Attachments go first, while the mms ids can still be found.
      try (Cursor mms = db.query(MmsDatabase.TABLE_NAME, new String[] {"_id"}, where, args, null, null, null)) {
        while (mms != null && mms.moveToNext()) DatabaseFactory.getAttachmentDatabase(context).deleteAttachmentsForMessage(mms.getLong(0));
      }
      // The same where clause serves both tables, each having thread_id, order_id and is_favorite.
      db.delete(MmsDatabase.TABLE_NAME, where, args);
      db.delete(SmsDatabase.TABLE_NAME, where, args);
    }

    // Recounts with the trimmed messages, through the same writable database.
    update(db, threadId, false);
    notifyConversationListeners(threadId);
  }

  /** Every shown thread, newest first. */
  public Cursor getConversationList() {
    // Unlike the other list queries, this one selects every column and ignores archived.
    Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, SHOWN, null, null, null, "date DESC");
    setNotifyConversationListListeners(cursor);
    return cursor;
  }

  /**
   * Marks the thread's messages read and its unread counts zero. Returns the incoming messages
   * that were unread (sender and sent time), for read receipts.
   */
  public List<MessagingDatabase.SyncMessageId> setRead(@Nullable SQLiteDatabase database, long threadId, boolean lastSeen,
                                                       boolean notifyListeners)
  {
    SQLiteDatabase                      db     = database != null ? database : databaseHelper.getWritableDatabase();
    List<MessagingDatabase.SyncMessageId> unread = new LinkedList<>();
    // Two copies fill the placeholders of the sms and mms halves.
    String[]                            args   = new String[] {String.valueOf(threadId), String.valueOf(threadId)};

    // The unread messages are collected before marking, since afterwards read = 0 finds nothing.
    // sms contributes its sent date, mms its date column.
    try (Cursor cursor = db.rawQuery("SELECT address, date_sent, type FROM sms WHERE thread_id = ? AND read = 0 UNION ALL " +
                                     "SELECT address, date, msg_box FROM mms WHERE thread_id = ? AND read = 0", args))
    {
      while (cursor.moveToNext()) {
        // Only incoming messages with an address produce a receipt entry.
        if (cursor.getString(0) != null && !MmsSmsColumns.Types.isOutgoingMessageType(cursor.getLong(2))) {
          unread.add(new MessagingDatabase.SyncMessageId(Address.fromSerialized(cursor.getString(0)), cursor.getLong(1)));
        }
      }
    }

    // Message rows are marked through the same database, so they share a caller's transaction.
    DatabaseFactory.getSmsDatabase(context).markThreadRead(db, threadId);
    DatabaseFactory.getMmsDatabase(context).markThreadRead(db, threadId);

    ContentValues values = new ContentValues();
    values.put("read", 1);
    values.put("unread_count", 0);
    // Zeroing unread_count here also clears a -99 mark left by setUnread.
    values.put("self_mention_count", 0);
    if (lastSeen) values.put("last_seen", System.currentTimeMillis());
    db.update(TABLE_NAME, values, "_id = ?", new String[] {String.valueOf(threadId)});

    // true notifies this thread's conversation observers, false only the conversation list.
    if (notifyListeners) notifyConversationListeners(threadId);
    else                 notifyConversationListListeners();

    return unread;
  }

  /** Marks every thread read; returns the incoming messages that were unread, for read receipts. */
  public List<MessagingDatabase.SyncMessageId> setAllThreadsRead() {
    SQLiteDatabase                        db     = databaseHelper.getWritableDatabase();
    List<MessagingDatabase.SyncMessageId> unread = new LinkedList<>();

    // Matches threads unread by count or by flag, including those marked by setUnread.
    try (Cursor cursor = db.query(TABLE_NAME, new String[] {"_id"}, "read = 0 OR unread_count != 0", null, null, null, null)) {
      while (cursor.moveToNext()) {
        // Each thread is read through the same database without touching last_seen, and with
        // list-level notification only.
        unread.addAll(setRead(db, cursor.getLong(0), false, false));
      }
    }

    return unread;
  }

  /** Marks a thread unread by hand: the list shows it unread (count -99) until it is read. */
  public void setUnread(@Nullable SQLiteDatabase database, long threadId) {
    SQLiteDatabase db     = database != null ? database : databaseHelper.getWritableDatabase();
    ContentValues  values = new ContentValues();
    values.put("read", 0);
    values.put("unread_count", -99);
    // The unread_count = 0 guard keeps a real count in place; -99 stands out from any real count,
    // and setRead or the next update() replaces it.
    db.update(TABLE_NAME, values, "_id = ? AND unread_count = 0", new String[] {String.valueOf(threadId)});
    notifyConversationListListeners();
  }

  /**
   * Deletes the threads' messages, favourites too only when asked. The thread row of a personal
   * chat goes too when asked; group and channel threads keep theirs.
   */
  public void deleteConversations(Collection<Long> threadIds, boolean deleteFavoriteMessages, boolean deletePersonalThreadToo) {
    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    // All listed threads are deleted in one transaction; the list is notified only after it ends.
    db.beginTransaction();
    try {
      for (long threadId : threadIds) {
        // The recipient is read before the deletions, to decide the row's fate afterwards.
        Recipient recipient = getRecipientForThreadId(threadId);
        // With deleteFavoriteMessages false, the clause becomes "thread_id = ? AND is_favorite =
        // 0".
        String    where     = "thread_id = ?" + (deleteFavoriteMessages ? "" : " AND is_favorite = 0");
        String[]  args      = new String[] {String.valueOf(threadId)};

        // Attachments are removed before their mms rows, while the ids are still found.
        try (Cursor cursor = db.query(MmsDatabase.TABLE_NAME, new String[] {"_id"}, where, args, null, null, null)) {
          while (cursor != null && cursor.moveToNext()) {
            DatabaseFactory.getAttachmentDatabase(context).deleteAttachmentsForMessage(cursor.getLong(0));
          }
        }
        db.delete(MmsDatabase.TABLE_NAME, where, args);
        db.delete(SmsDatabase.TABLE_NAME, where, args);

        // A personal thread's row is deleted only when asked and no favourite message is left,
        // which can happen when favourites were spared; otherwise the row stays and update()
        // recomputes its summary.
        if (deletePersonalThreadToo && recipient != null && !recipient.getAddress().isGroupOrChannel() &&
            !DatabaseFactory.getMmsSmsDatabase(context).hasFavorite(threadId))
        {
          db.delete(TABLE_NAME, "_id = ?", args);
        } else {
          update(db, threadId, false);
        }
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    notifyConversationListListeners();
  }

  /** When the thread's pins were last brought from the service (0: never). */
  public long getLastPinnedSyncTimestamp(long threadId) {
    // 0 for an unknown thread as well as for one never synced.
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {"last_pinned_sync_timestamp"}, "_id = ?",
                                                                    new String[] {String.valueOf(threadId)}, null, null, null))
    {
      return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
    }
  }

  public void setLastPinnedSyncTimestamp(long threadId, long timestamp) {
    // Capacity of one, for the single column.
    ContentValues values = new ContentValues(1);
    values.put("last_pinned_sync_timestamp", timestamp);
    databaseHelper.getWritableDatabase().update(TABLE_NAME, values, "_id = ?", new String[] {String.valueOf(threadId)});
  }

  /** Deletes the thread with its messages. */
  public void deleteConversation(long threadId) {
    deleteConversation(java.util.Collections.singleton(threadId));
  }

  public void deleteConversation(Collection<Long> threadIds) {
    // Favourites go too and every row is kept with a fresh summary, then deleted here outright,
    // group and channel threads included.
    deleteConversations(threadIds, true, false);
    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    for (long threadId : threadIds) db.delete(TABLE_NAME, "_id = ?", new String[] {String.valueOf(threadId)});
    notifyConversationListListeners();
  }

  /** The threads of those addresses that have one. */
  public List<Long> getThreadIdForAddresses(Collection<String> addresses) {
    // Results follow the input's iteration order; addresses without a thread add nothing.
    List<Long> threadIds = new LinkedList<>();
    for (String address : addresses) {
      long threadId = getThreadIdForAddress(Address.fromSerialized(address));
      if (threadId != -1) threadIds.add(threadId);
    }
    return threadIds;
  }

  /**
   * The Reader keeps this cursor; close it through Reader.close.
   */
  public Reader readerFor(Cursor cursor) {
    return new Reader(cursor);
  }

  /** Reads thread rows as records. */
  public class Reader {

    private final Cursor cursor;

    public Reader(Cursor cursor) {
      this.cursor = cursor;
    }

    public @Nullable ThreadRecord getNext() {
      // Advances first, so a fresh cursor starts with its first row; null ends the reading, also
      // for a null cursor.
      if (cursor == null || !cursor.moveToNext()) return null;
      return getCurrent();
    }

    public @Nullable ThreadRecord getCurrent() {
      // Columns are found by name, so the cursor must hold each one read below; LIST_COLUMNS and
      // the all-column list query do.
      long threadId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
      // An _id of -1 yields null rather than a record.
      if (threadId == -1) return null;

      Recipient recipient = Recipient.from(context, Address.fromSerialized(cursor.getString(cursor.getColumnIndexOrThrow("recipient_ids"))), true);

      // archived, pinned and is_favorite become true when nonzero; unread_count passes through,
      // -99 marks included.
      return new ThreadRecord(context, threadId, cursor.getString(cursor.getColumnIndexOrThrow("snippet")), recipient,
                              cursor.getLong(cursor.getColumnIndexOrThrow("date")),
                              cursor.getLong(cursor.getColumnIndexOrThrow("message_count")),
                              cursor.getInt(cursor.getColumnIndexOrThrow("unread_count")),
                              cursor.getLong(cursor.getColumnIndexOrThrow("snippet_type")),
                              cursor.getInt(cursor.getColumnIndexOrThrow("type")),
                              cursor.getInt(cursor.getColumnIndexOrThrow("archived")) != 0,
                              cursor.getInt(cursor.getColumnIndexOrThrow("delivery_receipt_count")),
                              cursor.getInt(cursor.getColumnIndexOrThrow("read_receipt_count")),
                              cursor.getLong(cursor.getColumnIndexOrThrow("expires_in")),
                              cursor.getLong(cursor.getColumnIndexOrThrow("last_seen")),
                              cursor.getInt(cursor.getColumnIndexOrThrow("pinned")) != 0,
                              cursor.getInt(cursor.getColumnIndexOrThrow("is_favorite")) != 0);
    }

    public void close() {
      // Null-safe, matching getNext.
      if (cursor != null) cursor.close();
    }
  }
}
