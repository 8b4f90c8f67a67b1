/*
 * Reads and updates messages held in two tables, sms and mms, as if they were one list. Every read
 * goes through getTableQueries, which builds a UNION of an sms subquery and an mms subquery joined
 * to its part and polls rows, tags each row with transport_type 'sms' or 'mms', and wraps the
 * union in an outer SELECT of the caller's columns; queryTables runs that SQL, and the nested
 * Reader turns each row into a MessageRecord through the matching table's reader. Queries that
 * feed the conversation list set the shared showGroupedMedia flag under the instance lock right
 * before building their SQL, so non-leading grouped media rows are hidden from that one query. The
 * favorite writers update both tables and then refresh and notify each touched thread. The forward
 * and share inserts run in one transaction from beginTransaction to endTransaction and call
 * updateThread once per thread.
 */
package org.velreno.securesms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.jsoup.helper.StringUtil;
import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;
import org.velreno.securesms.database.model.DisplayRecord;
import org.velreno.securesms.database.model.MessageRecord;
import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.forward.ForwardSendMessage;
import org.velreno.securesms.jobs.TrimThreadJob;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.mms.MmsException;
import org.velreno.securesms.mms.OutgoingMediaMessage;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.shareExtension.ShareExtensionSendMessage;
import org.velreno.securesms.sms.OutgoingTextMessage;
import org.velreno.securesms.util.DatabaseTransactionController;
import org.velreno.securesms.util.DateUtils;
import org.velreno.securesms.util.ExceptionHandlerUtil;
import org.velreno.securesms.util.JsonUtils;
import org.velreno.securesms.util.MediaUtil;
import org.velreno.securesms.util.TextSecurePreferences;
import org.velreno.securesms.util.Util;
import org.whispersystems.signalservice.internal.push.MessageResponse;

/**
 * Queries that span both the {@link SmsDatabase} and {@link MmsDatabase} tables.
 */
public class MmsSmsDatabase extends Database {

    /**
     * One-shot switch that getTableQueries reads and clears. getConversation,
     * getQuotedMessagePosition and getMessagePositionInConversation set it inside synchronized
     * (this) just before building their query, so their pages, positions and counts are all taken
     * over the same rows, with grouped_media = 1 rows left out on the mms side. queryTables never
     * sets it.
     */
    public boolean showGroupedMedia = false;

    /**
     * Outer column list for most reads: getTableQueries selects these names from the union, so a
     * union column left out here, such as deleted_messages, does not reach the cursor. Every name
     * must exist in both inner projections. transport_type must stay in the list, because
     * Reader.getCurrent and getDuplicateResult read it to tell the two tables apart.
     */
    public static final String[] PROJECTION = {"_id", "order_id", "unique_row_id",
                                               "body", "type", "call_duration",
            "thread_id", "address", "address_device_id", "subject", "date_sent",
                                               "date_received", "m_type", "msg_box",
                                               "status", "part_count", "ct_l",
                                               "tr_id", "m_size", "exp",
                                               "st", "delivery_receipt_count", "read_receipt_count",
                                               "mismatched_identities", "network_failures", "subscription_id",
                                               "expires_in", "expire_started", "notified",
                                               "transport_type", "ct", "data_size",
                                               "attachment_json", "quote_id", "quote_author",
                                               "quote_body", "quote_attachment", "quote_is_formatted_text",
            "quote_original_message_group_id", "quote_original_message_poll_uuid", "quote_original_message_exam_uuid", "group_body",
            "is_link", "is_formatted_text", "is_forward", "is_delete_messages",
            "shared_contacts", "shared_location", "shared_mentions", "quote_location", "quote_contact_info",
            "quote_mentions", "forward_size", "call_id", "edit_message_ids", "edit_message_timestamp",
            "is_original_message", "forward_owner", "is_favorite", "is_broadcast", "quote_deleted",
            "quote_edited", "previews", "member_count", "read", "reactions", "reactions_unread",
            "reactions_last_seen", "read_timestamp", "mentions_self", "send_failed_type", "contains_bad_encrypted", "server_timestamp"
            , "attachment_ref_id", "system_message_owner", "grouped_media", "grouped_media_id",
            "poll_uuid", "exam_uuid", "poll_mms_id", "uuid", "poll_address",
            "question", "options", "is_multi_select_enable", "poll_history_count", "is_task",
            "assigned_addresses", "due_date", "task_description", "onlyone",
            "group_call_members", "scheduled_message", "auto_reply_message", "scheduled_at",
            "is_pinned_message", "pinned_message_received_timestamp", "is_emergency", "dangerous_urls", "quote_dangerous_urls"};

    public MmsSmsDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
        super(context, databaseHelper);
    }

    /**
     * Scans every row whose date_sent equals the timestamp and returns the first match in union
     * order, or null. When address is the local user's own number, any outgoing row matches;
     * otherwise the row's individual recipient address must equal address. The record is built
     * while the cursor opened here is still open, before try-with-resources closes it.
     */
    public MessageRecord getMessageFor(long timestamp, Address address) {
        MmsSmsDatabase db = DatabaseFactory.getMmsSmsDatabase(context);

        try (Cursor cursor = queryTables(PROJECTION, "date_sent = " + timestamp, null, null)) {
            Reader   reader = db.readerFor(cursor);
            MessageRecord record;

            while ((record = reader.getNext()) != null) {
                if ((Util.isOwnNumber(context, address) && record.isOutgoing()) ||
                        (!Util.isOwnNumber(context, address) && record.getIndividualRecipient().getAddress().equals(address))) {
                    return record;
                }
            }
        }

        return null;
    }

    /**
     * Same scan as the two-argument form, with one more accepted case: when isSupportMessage is
     * true, an outgoing row whose recipient is a push group matches whatever address is. For each
     * row the three conditions are tried in the order written, and the first row that satisfies
     * any of them wins.
     */
    public MessageRecord getMessageFor(long timestamp, Address address, boolean isSupportMessage) {
        MmsSmsDatabase db = DatabaseFactory.getMmsSmsDatabase(context);

        try (Cursor cursor = queryTables(PROJECTION, "date_sent = " + timestamp, null, null)) {
            Reader   reader = db.readerFor(cursor);
            MessageRecord record;

            while ((record = reader.getNext()) != null) {
                if ((Util.isOwnNumber(context, address) && record.isOutgoing()) ||
                        (isSupportMessage && record.getRecipient().isPushGroupRecipient() && record.isOutgoing()) ||
                        (!Util.isOwnNumber(context, address) && record.getIndividualRecipient().getAddress().equals(address))) {
                    return record;
                }
            }
        }

        return null;
    }

    /**
     * Merges the MMS and SMS rows of the voice note's thread received at or after it, then keeps
     * the earliest limit of them. The id is looked up only in the MMS table, so it must be an MMS
     * message id, or getMessageRecord throws NoSuchMessageException. Each table contributes up to
     * limit rows. With limit 3, MMS times 10, 20, 30 and SMS times 15, 25, 35 sort to 10, 15, 20,
     * 25, 30, 35, and the result is 10, 15, 20.
     */
    public List<MessageRecord> getMessagesAfterVoiceNoteInclusive(long id, long limit) throws NoSuchMessageException {
        DisplayRecord record = DatabaseFactory.getMmsDatabase(context).getMessageRecord(id);

        List<MessageRecord> messages = DatabaseFactory.getMmsDatabase(context).getMessagesInThreadAfterInclusive(record.getThreadId(), record.getDateReceived(), limit);
        messages.addAll(DatabaseFactory.getSmsDatabase(context).getMessagesInThreadAfterInclusive(record.getThreadId(), record.getDateReceived(), limit));

        // The two lists are only concatenated, so sorting must come before the limit; truncating
        // first would keep the MMS rows and drop earlier SMS rows.
        Collections.sort(messages, Comparator.comparingLong(DisplayRecord::getDateReceived));

        return Stream.of(messages).limit(limit).toList();
    }

    /**
     * Same merge, sort and truncate as getMessagesAfterVoiceNoteInclusive, but keyed by an
     * explicit thread and date instead of a message id. Any exception from either table is logged
     * and turned into an empty list, so callers see a failure the same way as a thread with no
     * later messages.
     */
    public List<MessageRecord> getMessagesAfterDate(long threadId, long date, long limit) {
        try {
            List<MessageRecord> messages = DatabaseFactory.getMmsDatabase(context).getMessagesInThreadAfterInclusive(threadId, date, limit);
            messages.addAll(DatabaseFactory.getSmsDatabase(context).getMessagesInThreadAfterInclusive(threadId, date, limit));

            Collections.sort(messages, Comparator.comparingLong(DisplayRecord::getDateReceived));

            return Stream.of(messages).limit(limit).toList();
        } catch (Exception e) {
            Log.w("MmsSmsDatabase", e);
            return Collections.emptyList();
        }
    }

    /**
     * Pages the visible conversation newest first, ordered by order_id DESC. Rows flagged
     * is_delete_messages or is_original_message, and rows whose edit_message_timestamp is not -1,
     * are left out. The limit uses SQLite's "offset, count" form, so offset 40 and limit 20 give
     * "40, 20", which is rows 41 to 60 counted from the newest. With both at 0 or below, no limit
     * clause is added and the whole thread is returned.
     */
    public Cursor getConversation(long threadId, long offset, long limit) {
        String order = "order_id DESC";
        String selection = "thread_id = " + threadId + " AND is_delete_messages = 0 AND is_original_message = 0 AND edit_message_timestamp = -1";
        String limitStr = null;

        if (limit > 0 || offset > 0)
            limitStr = offset + ", " + limit;

        String tableQuery;
        // The flag is set and consumed while holding the same lock that getTableQueries takes.
        // This keeps another thread from building its query with this flag, or from clearing it
        // first.
        synchronized (this) {
            showGroupedMedia = true;
            tableQuery = getTableQueries(PROJECTION, selection, order, limitStr);
        }

        // queryTables would build a second query without the flag, so the string already built
        // under the lock is run directly.
        Cursor cursor  = databaseHelper.getReadableDatabase().rawQuery(tableQuery, null);
        setNotifyConversationListeners(cursor, threadId);

        return cursor;
    }

    /**
     * Rows of the thread that carry mismatched identities, oldest first. mismatched_identities is
     * in the present set of both tables, so both sms and mms rows can match.
     */
    public Cursor getIdentityConflictMessagesForThread(long threadId) {
        String order     = "order_id ASC";
        String selection = "thread_id = " + threadId + " AND mismatched_identities IS NOT NULL";
        Cursor cursor    = queryTables(PROJECTION, selection, order, null);

        setNotifyConversationListeners(cursor, threadId);
        return cursor;
    }

    /**
     * Every message of every thread, grouped by thread and in order_id order within each. Unlike
     * getConversation, rows flagged is_delete_messages are kept; only original and edit rows are
     * left out, and grouped media members are not hidden.
     */
    public Cursor getAllBackupMessages() {
        String order     = "thread_id ASC, order_id ASC";
        String selection = "is_original_message = 0 AND edit_message_timestamp = -1";
        Cursor cursor    = queryTables(PROJECTION, selection, order, null);
        return cursor;
    }

    /**
     * Builds one complete union query per thread, each taking that thread's 100 rows with the
     * highest order_id, and joins them with buildUnionQuery. The per-thread ORDER BY and LIMIT sit
     * inside each wrapped query, so no overall order is imposed on the combined cursor. UNION also
     * drops rows that are identical in every column.
     */
    public Cursor getAllSyncBackupMessages(List<Long> threadIds) {
        List<String> tableQueries = new ArrayList<>();
        String order     = "order_id DESC";
        threadIds.forEach(id -> {
            String selection = "thread_id = " + id + " AND is_original_message = 0 AND edit_message_timestamp = -1";
            // The limit of 100 applies to each thread separately, so three thread ids give at most
            // 300 rows.
            String limitStr = "100";
            tableQueries.add(getTableQueries(PROJECTION, selection, order, limitStr));
        });
        String unionQuery = new SQLiteQueryBuilder().buildUnionQuery(tableQueries.toArray(new String[0]), null, null);
        return databaseHelper.getReadableDatabase().rawQuery(unionQuery, null);
    }

    /**
     * Returns every non-original, non-edit row of one thread, oldest first. No row limit is
     * applied, and grouped media members are included.
     */
    public Cursor getMessagesWithLimit(long threadId) {
        String order     = "thread_id ASC, order_id ASC";
        String selection = "thread_id = " + threadId + " AND is_original_message = 0 AND edit_message_timestamp = -1";

        return queryTables(PROJECTION, selection, order, null);
    }

    /**
     * Newest visible row of the thread, using the same filters and order as getConversation.
     * Grouped media members are not hidden here, because showGroupedMedia is not set.
     */
    public Cursor getConversationSnippet(long threadId) {
        String order     = "order_id DESC";
        String selection = "thread_id = " + threadId + " AND is_delete_messages = 0 AND is_original_message = 0 AND edit_message_timestamp = -1";
        String limit     = "1";

        return queryTables(PROJECTION, selection, order, limit);
    }

    /**
     * Counts the rows of the full union. The mms side is grouped by mms._id, so a message with
     * several parts still counts once.
     */
    public int getTotalMessageCount() {
        try (Cursor cursor = queryTables(new String[] { "_id" }, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Counts a thread's rows by kind. ct, shared_location, shared_contacts and quote_author are
     * missing from the sms column set, so sms rows read them as NULL and match none of these
     * filters; every count here comes from mms rows.
     */
    public int getMessageCountInThreadForType(long threadId, String type) {

        String query;
        // The first three branches depend on how MediaUtil classes type. Any type that no branch
        // names, such as "document", falls to the last filter for application/ and text/ content
        // types. Every branch except "quote" excludes quoting rows.
        if (MediaUtil.isImageType(type)) {
            query = "thread_id = " + threadId + " AND ct LIKE 'image/%' AND quote_author IS NULL";
        } else if (MediaUtil.isVideoType(type)) {
            query = "thread_id = " + threadId + " AND ct LIKE 'video/%' AND quote_author IS NULL";
        } else if (MediaUtil.isAudioType(type)) {
            query = "thread_id = " + threadId + " AND ct LIKE 'audio/%' AND quote_author IS NULL";
        } else if (type.equals("location")) {
            query = "thread_id = " + threadId + " AND shared_location IS NOT NULL AND quote_author IS NULL";
        } else if (type.equals("quote")) {
            query = "thread_id = " + threadId + " AND quote_author IS NOT NULL";
        } else if(type.equals("contact")) {
            query = "thread_id = " + threadId + " AND shared_contacts IS NOT NULL AND quote_author IS NULL";
        }else {
            query = "thread_id = " + threadId + " AND (ct LIKE 'application/%' OR ct LIKE 'text/%') AND quote_author IS NULL";
        }

        try (Cursor cursor = queryTables(new String[] { "_id" }, query, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Breaks the thread's quoting rows down by the content type of each row's first part. Counting
     * happens only when type is "quote"; for any other value, or a null cursor, all seven slots
     * come back as 0. A row whose ct column is null, or whose first part has a quote value other
     * than 0, goes to the first slot. A row whose JSON cannot be parsed is printed and counted
     * nowhere.
     */
    public List<Integer> getQuoteMessageCountInThreadForType(long threadId, String type) {

        // Counts in order: unquoted, image, video, audio, location, contact, other
        List<Integer> quoteCountList = new ArrayList<>();
        String query = "thread_id = " + threadId + " AND quote_author IS NOT NULL";

        // quote_author is NULL on every sms row, so only mms rows reach this loop.
        try (Cursor cursor = queryTables(PROJECTION, query, null, null)) {
            int unQuoteCount = 0;
            int imageCount = 0;
            int videoCount = 0;
            int audioCount = 0;
            int locationCount = 0;
            int contactCount = 0;
            int otherCount = 0;

            if(cursor != null && type.equals("quote")) {
                while (cursor.moveToNext()) {
                    try {
                        // attachment_json is the json_group_array built in getTableQueries, so
                        // index 0 is the first part the aggregate collected for this message.
                        JSONArray attachmentArray   = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow("attachment_json")));
                        JsonUtils.SaneJSONObject firstAttachment = new JsonUtils.SaneJSONObject(attachmentArray.getJSONObject(0));
                        String type1 = cursor.getString(cursor.getColumnIndex("ct"));
                        if(type1 != null && firstAttachment.getInt("quote") == 0){
                            String cType = firstAttachment.getString("ct");
                            // Classification is by prefix of the first part's ct: "image/png"
                            // lands in the image slot, while "application/pdf" matches no earlier
                            // prefix and lands in the other slot.
                            if (cType.startsWith("image/")) {
                                imageCount++;
                            }else if (cType.startsWith("video/")) {
                                videoCount++;
                            }else if (cType.startsWith("audio/")) {
                                audioCount++;
                            }else if (cType.startsWith("location")) {
                                locationCount++;
                            }else if (cType.startsWith("contact")) {
                                contactCount++;
                            }else {
                                otherCount++;
                            }
                        }else{
                                unQuoteCount++;
                        }
                    } catch (JSONException e) {
                            e.printStackTrace();
                    }
                }
            }
            quoteCountList.add(unQuoteCount);
            quoteCountList.add(imageCount);
            quoteCountList.add(videoCount);
            quoteCountList.add(audioCount);
            quoteCountList.add(locationCount);
            quoteCountList.add(contactCount);
            quoteCountList.add(otherCount);
            return quoteCountList;
        }
    }
    /**
     * Filters match getMessageCountInThreadForType, except that there is no "quote" branch, so
     * "quote" falls to the document filter. A row adds its data_size once and only when its
     * first part has pending_push 0, however many parts it holds.
     */
    public long getMessageSizeInThreadForType(long threadId, String type) {

        // The filters are appended to the thread clause. For thread 7 and a type that MediaUtil
        // classes as an image, the selection is "thread_id = 7 AND ct LIKE 'image/%' AND
        // quote_author IS NULL".
        String basicSelection = "thread_id = " + threadId;
        String query = basicSelection;

        if (MediaUtil.isImageType(type)) {
            query += " AND ct LIKE 'image/%' AND quote_author IS NULL";
        } else if (MediaUtil.isVideoType(type)) {
            query += " AND ct LIKE 'video/%' AND quote_author IS NULL";
        } else if (MediaUtil.isAudioType(type)) {
            query += " AND ct LIKE 'audio/%' AND quote_author IS NULL";
        } else if ("contact".equals(type)) {
            query += " AND shared_contacts IS NOT NULL AND quote_author IS NULL";
        } else if ("location".equals(type)) {
            query += " AND shared_location IS NOT NULL AND quote_author IS NULL";
        } else {
            query += " AND (ct LIKE 'application/%' OR ct LIKE 'text/%') AND quote_author IS NULL";
        }
        // Worked example: two matching rows with data_size 100 and 250, whose first parts both
        // have pending_push 0, give 350. If the second row's first part has pending_push 1, the
        // total is 100.
        long totalSize = 0;
        try (Cursor cursor = queryTables(PROJECTION, query, null, null)) {
            while (cursor.moveToNext()) {
                try {
                    JSONArray attachmentArray   = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow("attachment_json")));
                    JsonUtils.SaneJSONObject firstAttachment = new JsonUtils.SaneJSONObject(attachmentArray.getJSONObject(0));
                    // The null check on getString comes before getInt, so a row whose first part
                    // gives null for pending_push adds nothing.
                    if (firstAttachment.getString("pending_push") != null && firstAttachment.getInt("pending_push") == 0) {
                        totalSize = totalSize + cursor.getLong(cursor.getColumnIndexOrThrow("data_size"));
                    }
                } catch (JSONException e) {
                    // Parse failures are reported and the row is skipped, so the total covers only
                    // rows that parsed.
                    ExceptionHandlerUtil.captureException(e);
                    e.printStackTrace();
                }
            }
        }

        return totalSize;
    }

    /**
     * Sums data_size over the thread's quoting rows, split by the first part's content type. The
     * slot order differs from getQuoteMessageCountInThreadForType: here index 4 holds documents
     * and index 6 locations, while the count list has locations at 4 and its catch-all at 6. Typed
     * slots add a row only when its first part has pending_push 0. The first slot adds data_size
     * for every row whose ct is null or whose first part's quote is not 0, whatever its
     * pending_push.
     */
    public List<Long> getQuoteMessageSizeInThreadForType(long threadId) {

        // Sizes in order: unquoted, image, video, audio, document, contact, location
        List<Long> quoteSizeList = new ArrayList<>();
        long unQuoteCount = 0;
        long imageCount = 0;
        long videoCount = 0;
        long audioCount = 0;
        long documentCount = 0;
        long contactCount = 0;
        long locationCount = 0;

        String query = "thread_id = " + threadId + " AND quote_author IS NOT NULL";

        try (Cursor cursor = queryTables(PROJECTION, query, null, null)) {
            while (cursor.moveToNext()) {
                try {
                    JSONArray attachmentArray   = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow("attachment_json")));
                    JsonUtils.SaneJSONObject firstAttachment = new JsonUtils.SaneJSONObject(attachmentArray.getJSONObject(0));
                    String type1 = cursor.getString(cursor.getColumnIndex("ct"));
                    if(type1 != null && firstAttachment.getInt("quote") == 0){
                        String cType = firstAttachment.getString("ct");
                        if (firstAttachment.getString("pending_push") != null && firstAttachment.getInt("pending_push") == 0) {
                            if (cType.startsWith("image/")) {
                                imageCount = imageCount + cursor.getLong(cursor.getColumnIndexOrThrow("data_size"));
                            }else if (cType.startsWith("video/")) {
                                videoCount = videoCount + cursor.getLong(cursor.getColumnIndexOrThrow("data_size"));
                            }else if (cType.startsWith("audio/")) {
                                audioCount = audioCount + cursor.getLong(cursor.getColumnIndexOrThrow("data_size"));
                            }else if (cType.startsWith("contact")) {
                                contactCount = contactCount + cursor.getLong(cursor.getColumnIndexOrThrow("data_size"));
                            }else if (cType.startsWith("location")) {
                                locationCount = locationCount + cursor.getLong(cursor.getColumnIndexOrThrow("data_size"));
                            }else {
                                documentCount = documentCount + cursor.getLong(cursor.getColumnIndexOrThrow("data_size"));
                            }
                        }
                    }else{
                        unQuoteCount = unQuoteCount + cursor.getLong(cursor.getColumnIndexOrThrow("data_size"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            quoteSizeList.add(unQuoteCount);
            quoteSizeList.add(imageCount);
            quoteSizeList.add(videoCount);
            quoteSizeList.add(audioCount);
            quoteSizeList.add(documentCount);
            quoteSizeList.add(contactCount);
            quoteSizeList.add(locationCount);
            return quoteSizeList;
        }
    }
    /**
     * Total data_size of every row in the thread, sms rows included. A row with a null ct adds its
     * data_size directly; every sms row takes this path, since ct is NULL on that side. Otherwise
     * the first part decides: a pending_push of 0 or null adds the row, and any other pending_push
     * value skips it. JSON errors are reported and the row is skipped.
     */
    public long getTotalMediaSizeForThread(long threadId) {
        long totalSize = 0;
        String query = "thread_id = " + threadId;

        try (Cursor cursor = queryTables(PROJECTION, query, null, null)) {
            while (cursor.moveToNext()) {
                try {
                    if (cursor.getString(cursor.getColumnIndex("ct")) != null) {
                        JSONArray attachmentArray   = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow("attachment_json")));
                        JsonUtils.SaneJSONObject firstAttachment = new JsonUtils.SaneJSONObject(attachmentArray.getJSONObject(0));
                        if (firstAttachment.getString("pending_push") != null) {
                            if (firstAttachment.getInt("pending_push") == 0) {
                                totalSize = totalSize + cursor.getLong(cursor.getColumnIndexOrThrow("data_size"));
                            }
                        } else {
                            totalSize = totalSize + cursor.getLong(cursor.getColumnIndexOrThrow("data_size"));
                        }
                    } else {
                        totalSize = totalSize + cursor.getLong(cursor.getColumnIndexOrThrow("data_size"));
                    }
                } catch (JSONException e) {
                    ExceptionHandlerUtil.captureException(e);
                }
            }
        }

        return totalSize;
    }

    /**
     * Rows in any thread that are not yet notified and are either unread or have unread reactions,
     * oldest received first. reactions_unread is used as a truth value, so any nonzero value
     * qualifies.
     */
    public Cursor getUnread() {
        String order     = "date_received ASC";
        String selection = "notified = 0 AND (read = 0 OR reactions_unread)";
        return queryTables(PROJECTION, selection, order, null);
    }

    /**
     * Looks up the first union row with the given date_sent and serialized address. No order is
     * given, so with several matches the union order decides which row is used. No row gives (-1,
     * -1, false). A bad-encrypt row with dedupe false gives its _id and order_id with isDuplicate
     * false. Any other row gives (-1, -1, true).
     */
    public DuplicateResult getDuplicateResult(long timestamp, Address address, boolean dedupe) {
        // The address is quoted with sqlEscapeString. The variable named order holds the WHERE
        // clause and is passed as the selection, with limit "1".
        String order        = "date_sent = " + timestamp + " AND address = " + DatabaseUtils.sqlEscapeString(address.serialize());
        try (Cursor cursor = queryTables(PROJECTION, order, null, "1")) {
            if (cursor != null && cursor.moveToFirst()) {
                // The message type is in msg_box on mms rows and in type on sms rows. The other
                // column is NULL in the union, so the transport decides which one to read.
                String table = "mms".equals(cursor.getString(cursor.getColumnIndexOrThrow("transport_type"))) ? "msg_box" : "type";
                long id = MmsSmsColumns.Types.isBadEncryptType(cursor.getLong(cursor.getColumnIndexOrThrow(table))) && !dedupe ? cursor.getLong(cursor.getColumnIndexOrThrow("_id")) : -1;
                int orderId = id != -1 ? cursor.getInt(cursor.getColumnIndexOrThrow("order_id")) : -1;
                return new DuplicateResult(id, orderId, id == -1);
            } else {
                return new DuplicateResult(-1, -1, false);
            }
        }
    }

    /**
     * Checks for the record's id in the table it came from, MMS or SMS. An id no longer present
     * there gives false.
     */
    public boolean checkMessageExists(MessageRecord messageRecord) {

        if (messageRecord.isMms()) {
            try (Cursor cursor = DatabaseFactory.getMmsDatabase(context).getMessage(messageRecord.getId())) {
                return cursor != null && cursor.getCount() > 0;
            }
        } else {
            try (Cursor cursor = DatabaseFactory.getSmsDatabase(context).getMessageCursor(messageRecord.getId())) {
                return cursor != null && cursor.getCount() > 0;
            }
        }
    }

    /**
     * Adds the two tables' own per-thread counts from SmsDatabase and MmsDatabase, rather than
     * counting union rows.
     */
    public int getConversationCount(long threadId) {
        int count = 0;

        count += DatabaseFactory.getSmsDatabase(context).getMessageCountForThread(threadId);
        count += DatabaseFactory.getMmsDatabase(context).getMessageCountForThread(threadId);

        return count;
    }

    /**
     * Adds the thread's SMS count to MmsDatabase's count of sent group text messages for the
     * thread.
     */
    public int getTextMessageCount(long threadId) {
        int count = 0;

        count += DatabaseFactory.getSmsDatabase(context).getMessageCountForThread(threadId);
        count += DatabaseFactory.getMmsDatabase(context).getSentGroupTextMessagesCountForThread(threadId);

        return count;
    }

    /**
     * Passes the receipt to both tables with a null database argument. The true, false flag pair
     * is the delivery form; the read-receipt methods below pass false, true.
     */
    public void incrementDeliveryReceiptCount(MessagingDatabase.SyncMessageId messageId, long timestamp) {
        DatabaseFactory.getSmsDatabase(context).incrementReceiptCount(null, messageId, timestamp, true, false);
        DatabaseFactory.getMmsDatabase(context).incrementReceiptCount(null, messageId, timestamp, true, false);
    }
    /**
     * Same call as above, run on the caller's database handle. The two results come back in a
     * fixed order: index 0 from SMS, index 1 from MMS.
     */
    public List<Long> incrementDeliveryReceiptCount(SQLiteDatabase db, MessagingDatabase.SyncMessageId messageId, long timestamp) {
        List<Long> result = new ArrayList<>();
        result.add(DatabaseFactory.getSmsDatabase(context).incrementReceiptCount(db, messageId, timestamp, true, false));
        result.add(DatabaseFactory.getMmsDatabase(context).incrementReceiptCount(db, messageId, timestamp, true, false));
        return result;
    }

    /**
     * Read-receipt counterpart of incrementDeliveryReceiptCount, with the flag pair false, true
     * and a null database argument.
     */
    public void incrementReadReceiptCount(MessagingDatabase.SyncMessageId messageId, long timestamp) {
        DatabaseFactory.getSmsDatabase(context).incrementReceiptCount(null, messageId, timestamp, false, true);
        DatabaseFactory.getMmsDatabase(context).incrementReceiptCount(null, messageId, timestamp, false, true);
    }
    /**
     * Runs on the given database and returns the SMS result at index 0 and the MMS result at index
     * 1.
     */
    public List<Long> incrementReadReceiptCount(SQLiteDatabase db ,MessagingDatabase.SyncMessageId messageId, long timestamp) {
        List<Long> ids = new ArrayList<>();
        ids.add(DatabaseFactory.getSmsDatabase(context).incrementReceiptCount(db, messageId, timestamp, false, true));
        ids.add(DatabaseFactory.getMmsDatabase(context).incrementReceiptCount(db, messageId, timestamp, false, true));
        return ids;
    }

    /**
     * Finds the zero-based position of a quoted message in the list that getConversation returns
     * with offset 0: same filters, same order_id DESC order, same grouped-media hiding. A row
     * matches when quoteId equals its pinned_message_received_timestamp or its date_sent, and its
     * address equals the serialized quote author. If the quote author is the local user's own
     * number, the address check is dropped. With latestLimit 50, only the 50 newest rows are
     * searched and -1 comes back if the match is older; 0 or below searches the whole thread.
     */
    public int getQuotedMessagePosition(long threadId, long quoteId, Address quoteAuthor,int latestLimit) {
        String order     = "order_id DESC";
        String selection = "thread_id = " + threadId + " AND is_delete_messages = 0 AND is_original_message = 0 AND edit_message_timestamp = -1";

        String limitStr = latestLimit > 0 ? String.valueOf(latestLimit) : null;
        String tableQuery;
        synchronized (this) {
            showGroupedMedia = true;
            tableQuery = getTableQueries(new String[]{"date_sent", "address", "pinned_message_received_timestamp"}, selection, order, limitStr);
        }

        try (Cursor cursor = databaseHelper.getReadableDatabase().rawQuery(tableQuery, null)) {
            String serializedAuthor = quoteAuthor.serialize();
            boolean isOwnNumber     = Util.isOwnNumber(context, quoteAuthor);

            while (cursor != null && cursor.moveToNext()) {
                // Columns are read by index in this projection's order: 0 is date_sent, 1 is
                // address, 2 is pinned_message_received_timestamp.
                boolean quoteIdMatches     = cursor.getLong(2) == quoteId || cursor.getLong(0) == quoteId;
                boolean quoteAuthorMatches = serializedAuthor.equals(cursor.getString(1));

                if (quoteIdMatches && (quoteAuthorMatches || isOwnNumber)) {
                    // getPosition counts from the newest row, so a match on the third newest row
                    // returns 2.
                    return cursor.getPosition();
                }
            }
        }

        return -1;
    }

    /**
     * Walks the thread newest first. For the first row that matches quoteId on date_sent and
     * passes the author rule of getQuotedMessagePosition, it returns grouped_media_id when
     * grouped_media is nonzero, else -1. Unlike getQuotedMessagePosition, this query does not set
     * showGroupedMedia, so grouped_media = 1 rows are searched too.
     */
    public long getQuotedMessageGroupedMediaId(long threadId, long quoteId, Address quoteAuthor) {
        String order     = "order_id DESC";
        String selection = "thread_id = " + threadId + " AND is_delete_messages = 0 AND is_original_message = 0 AND edit_message_timestamp = -1";

        try (Cursor cursor = queryTables(new String[]{"date_sent", "address", "grouped_media_id", "grouped_media"}, selection, order, null)) {
            String serializedAuthor = quoteAuthor.serialize();
            boolean isOwnNumber     = Util.isOwnNumber(context, quoteAuthor);

            while (cursor != null && cursor.moveToNext()) {
                boolean quoteIdMatches     = cursor.getLong(0) == quoteId;
                boolean quoteAuthorMatches = serializedAuthor.equals(cursor.getString(1));
                boolean isGroupedMedia     = cursor.getLong(3) != 0;

                if (quoteIdMatches && (quoteAuthorMatches || isOwnNumber)) {
                    return isGroupedMedia ? cursor.getLong(2) : -1;
                }
            }
        }

        return -1;
    }

    /**
     * Returns how many visible rows are newer than the target, which is its zero-based index in
     * getConversation's newest-first list. If the target is a grouped media member, the order_id
     * of its grouped_media = 2 row is used instead, because member rows are hidden from that list.
     * Example: visible order_ids 12, 11, 9 and target 9 give a COUNT of 2, so position 2.
     */
    public int getMessagePositionInConversation(long threadId, long orderId) {
        long positionalOrder = getGroupedMediaConversationOrderId(threadId, orderId);
        String messageSelection = "thread_id = " + threadId + " AND is_delete_messages = 0 AND is_original_message = 0 AND edit_message_timestamp = -1";
        String selection = messageSelection + " AND order_id > " + (positionalOrder != -1 ? positionalOrder : orderId);

        String tableQuery;
        synchronized (this) {
            showGroupedMedia = true;
            // The outer projection is COUNT(_id) over the whole union, so a single row holding the
            // total comes back; the inner ORDER BY does not change it.
            tableQuery = getTableQueries(new String[]{ String.format("COUNT(%s)", "_id")}, selection, "order_id DESC", null);
        }
        try (Cursor cursor = databaseHelper.getReadableDatabase().rawQuery(tableQuery, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        }

        return -1;
    }

    /**
     * Picks the order_id to jump to for a chosen date, using up to four queries. A message
     * received within the 24 hours from timestamp is returned at once. Otherwise the first message
     * after that window and the last one before timestamp are both fetched, and with neither the
     * result is -1. When both exist, the later one is measured from the end of the window and the
     * earlier one from timestamp, and a tie goes to the later one.
     */
    public long getNearestMessageOrderIdForDate(long threadId, long timestamp) {
        long oneDayInMillis = TimeUnit.DAYS.toMillis(1);
        long endOfDay = timestamp + oneDayInMillis;
        String messageSelection = "thread_id = " + threadId + " AND is_original_message = 0 AND edit_message_timestamp = -1";
        String[] projection = new String[]{"order_id", "date_received"};

        // Check for a message within one day after the timestamp
        String selection = messageSelection +
                " AND date_received >= " + timestamp +
                " AND date_received < " + endOfDay;

        long sameDayOrderId = -1;

        try (Cursor cursor = queryTables(projection, selection, "date_received ASC", "1")) {
            if (cursor != null && cursor.moveToFirst()) {
                sameDayOrderId = cursor.getLong(cursor.getColumnIndexOrThrow("order_id"));
            }
        }

        if (sameDayOrderId != -1) return sameDayOrderId;

        // Check for the first message after that day
        selection = messageSelection + " AND date_received >= " + endOfDay;

        long nextDayOrderId = -1;
        long nextDayTimestamp = Long.MAX_VALUE;

        try (Cursor cursor = queryTables(projection, selection, "date_received ASC", "1")) {
            if (cursor != null && cursor.moveToFirst()) {
                nextDayOrderId = cursor.getLong(cursor.getColumnIndexOrThrow("order_id"));
                nextDayTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("date_received"));
            }
        }

        // Check for the last message before the timestamp
        selection = messageSelection + " AND date_received < " + timestamp;

        long prevDayOrderId = -1;
        long prevDayTimestamp = Long.MIN_VALUE;

        try (Cursor cursor = queryTables(projection, selection, "date_received DESC", "1")) {
            if (cursor != null && cursor.moveToFirst()) {
                prevDayOrderId = cursor.getLong(cursor.getColumnIndexOrThrow("order_id"));
                prevDayTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("date_received"));
            }
        }

        if (nextDayOrderId == -1 && prevDayOrderId == -1) return -1;
        if (nextDayOrderId != -1) {
            if (prevDayOrderId == -1) return nextDayOrderId;

            // Example: the window is empty, the next message is 2 hours after endOfDay and the
            // previous one is 5 hours before timestamp; 5h >= 2h, so the next order_id is
            // returned. With the previous message 1 hour before timestamp, the code falls through
            // to the earlier day.
            long nextDayDifference = nextDayTimestamp - endOfDay;
            long prevDayDifference = timestamp - prevDayTimestamp;

            if (prevDayDifference >= nextDayDifference)
                return nextDayOrderId;
        }

        // Jump to the first message of the day holding the nearest older message
        Calendar calendar = Calendar.getInstance();
        // Any earlier result, including the case with no later message, is turned into the first
        // message of its own day. The calendar uses the device's default time zone, so the day
        // start is local midnight of the earlier message. The first message in the 24 hours from
        // there is returned, and if none is found, the earlier message's own order_id stays the
        // result.
        calendar.setTimeInMillis(prevDayTimestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long date = calendar.getTimeInMillis();
        selection = messageSelection + " AND date_received >= " + date +
                " AND date_received < " + (date + (oneDayInMillis));
        try (Cursor cursor = queryTables(projection, selection, "date_received ASC", "1")) {
            if (cursor != null && cursor.moveToFirst()) {
                prevDayOrderId = cursor.getLong(cursor.getColumnIndexOrThrow("order_id"));
            }
        }
        return prevDayOrderId;
    }

    /**
     * Given an order_id in a thread, returns the order_id of the grouped_media = 2 row in the same
     * group when the given row has grouped_media 1 and a positive grouped_media_id. Any other row,
     * or a group with no such row, gives -1. Values are read by index from this projection: 1 is
     * grouped_media, 2 is grouped_media_id.
     */
    public final long getGroupedMediaConversationOrderId(long threadId, long orderId){
        String messageSelection = "thread_id = " + threadId;
        String gmSelection = messageSelection + " AND order_id = " + orderId;
        String[] projection = new String[]{"_id", "grouped_media", "grouped_media_id"};
        try (Cursor cursor = queryTables(projection, gmSelection, null, "1")) {
            if (cursor != null && cursor.moveToFirst()) {

                int isGroupedMedia =  cursor.getInt(1);
                long gmId = cursor.getLong(2);
                if(isGroupedMedia == 1 && gmId>0) {
                    String selection = messageSelection + " AND grouped_media_id = "+gmId + " AND grouped_media = 2" ;

                    try (Cursor mCursor = queryTables(new String[]{"order_id"}, selection, null, "1")){
                        if (mCursor != null && mCursor.moveToFirst()) {
                            return mCursor.getLong(0);
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Resolves a sent timestamp to the date_sent of its group's grouped_media = 2 row. A row with
     * grouped_media 2 returns its own date_sent. A row with grouped_media 1 and a positive group
     * id is looked up within its thread. Any other row, no row, a missing leader or an exception
     * gives null. Only the first union row with that date_sent is considered.
     */
    public Long getGroupedMediaMasterTimestampByTimestamp(Context context, long timestamp) {
        MmsSmsDatabase db = DatabaseFactory.getMmsSmsDatabase(context);

        String[] projection = new String[] {
                "_id",
                "thread_id",
                "grouped_media",
                "grouped_media_id",
                "date_sent"
        };

        String selection = "date_sent = " + timestamp;

        try (Cursor cursor = db.queryTables(projection, selection, null, "1")) {
            if (cursor != null && cursor.moveToFirst()) {
                int groupedMedia = cursor.getInt(cursor.getColumnIndexOrThrow("grouped_media"));
                long groupedMediaId = cursor.getLong(cursor.getColumnIndexOrThrow("grouped_media_id"));
                long threadId = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"));
                long masterTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("date_sent"));

                if(groupedMedia == 2) {
                    return masterTimestamp;
                }

                if (groupedMedia == 1 && groupedMediaId > 0) {
                    String masterGroupedMediaSelection = "thread_id = " + threadId
                            + " AND grouped_media_id = " + groupedMediaId
                            + " AND grouped_media = 2";

                    try (Cursor masterCursor = db.queryTables(
                            new String[]{ "date_sent" },
                            masterGroupedMediaSelection,
                            null,
                            "1"
                    )) {
                        if (masterCursor != null && masterCursor.moveToFirst()) {
                            return masterCursor.getLong(masterCursor.getColumnIndexOrThrow("date_sent"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w("GroupedMedia", "Error fetching grouped media master timestamp for timestamp: " + timestamp, e);
        }

        return null;
    }

    /**
     * Inserts a batch of forwarded messages in one transaction, writes each new row id back into
     * its ForwardSendMessage, and returns the same list. Each item takes one of three shapes: a
     * forward of an existing media message, a ready OutgoingMediaMessage, or a text message stored
     * through the SMS table. Thread ids go into a set, so updateThread refreshes each thread once
     * after all inserts, still inside the transaction.
     */
    public List<ForwardSendMessage> insertForwardMessages(Context context, List<ForwardSendMessage> forwardSendMessageList) throws MmsException, NoSuchMessageException {
        SQLiteDatabase     db       = beginTransaction();
        MmsDatabase        mmsDatabase = DatabaseFactory.getMmsDatabase(context);
        SmsDatabase smsDatabase = DatabaseFactory.getSmsDatabase(context);
        ThreadDatabase     threads   = DatabaseFactory.getThreadDatabase(context);
        Set<Long> threadIds = new HashSet<>();

        try {
            for (ForwardSendMessage forwardSendMessage : forwardSendMessageList) {
                String uniqueOwner = forwardSendMessage.getOwner();
                long messageId;
                if (forwardSendMessage.getForwardMediaMessage() != null) {
                    // The stored outgoing form of the forwarded message is reloaded by its old id.
                    // The copy below takes its recipient, attachments, quote, contacts, location,
                    // mentions and previews from it.
                    long mId = forwardSendMessage.getForwardMediaMessage().getOldMessageId();
                    OutgoingMediaMessage outgoingMediaMessage = mmsDatabase.getOutgoingMessage(mId);
                    Recipient recipient = forwardSendMessage.getForwardMediaMessage().getRecipient();
                    long threadId = forwardSendMessage.getThreadId();
                    long dateSent = forwardSendMessage.getForwardMediaMessage().getDateSent();
                    long ssId = forwardSendMessage.getForwardMediaMessage().getSubscriptionId();
                    long expireIn = forwardSendMessage.getForwardMediaMessage().getExpiresIn();
                    String newOutgoingMediaBody = "";
                    // Body choice: with more than one item, the original body is kept, or empty if
                    // it has none. With a single item, a non-empty new body wins; otherwise the
                    // original body is kept only when the original is a delete-messages message,
                    // and is empty in every other case.
                    if (forwardSendMessageList.size() > 1) {
                        newOutgoingMediaBody = (outgoingMediaMessage != null && outgoingMediaMessage.getBody() != null && !outgoingMediaMessage.getBody().isEmpty()) ? outgoingMediaMessage.getBody() : "";
                        } else {
                        if (forwardSendMessage.getForwardMediaMessage() != null
                                && forwardSendMessage.getForwardMediaMessage().getNewBody() != null
                                && !forwardSendMessage.getForwardMediaMessage().getNewBody().isEmpty()) {
                            newOutgoingMediaBody = forwardSendMessage.getForwardMediaMessage().getNewBody();
                        } else {
                            newOutgoingMediaBody = (outgoingMediaMessage != null && outgoingMediaMessage.getBody() != null && !outgoingMediaMessage.getBody().isEmpty() && outgoingMediaMessage.isDeleteMessages()) ? outgoingMediaMessage.getBody() : "";
                        }
                    }
                    // The old message id and a true final flag are passed here, while the next
                    // branch passes -1 and false. The copy carries the forward owner and a fresh
                    // server timestamp.
                    messageId = mmsDatabase.insertMessageOutboxForForward(db, mId,
                            new OutgoingMediaMessage(outgoingMediaMessage.getRecipient(),
                                    newOutgoingMediaBody, outgoingMediaMessage.getAttachments(),
                                    outgoingMediaMessage.getSentTimeMillis(), outgoingMediaMessage.getSubscriptionId(),
                                    outgoingMediaMessage.getExpiresIn(), outgoingMediaMessage.getDistributionType(),
                                    outgoingMediaMessage.getOutgoingQuote(),
                                    outgoingMediaMessage.getSharedContacts(),
                                    outgoingMediaMessage.getSharedLocation(),
                                    outgoingMediaMessage.isDeleteMessages(),
                                    outgoingMediaMessage.getDeletedMessages(),
                                    outgoingMediaMessage.isLink(),
                                    outgoingMediaMessage.isFormattedText(),
                                    outgoingMediaMessage.getEditTimestamp(), uniqueOwner,
                                    outgoingMediaMessage.getMentions(),
                                    outgoingMediaMessage.getLinkPreviews(),false,
                                    DateUtils.getServerTimestamp(context),
                                    null, Boolean.FALSE),
                                threadId, recipient, null,
                            dateSent,
                            ssId, expireIn,true);

                } else if (forwardSendMessage.getOutgoingMediaMessage() != null) {
                    long threadId = forwardSendMessage.getThreadId();
                    OutgoingMediaMessage outgoingMediaMessage = forwardSendMessage.getOutgoingMediaMessage();
                    messageId = mmsDatabase.insertMessageOutboxForForward(db, -1,outgoingMediaMessage,
                            threadId, outgoingMediaMessage.getRecipient(),null, outgoingMediaMessage.getSentTimeMillis(),
                            outgoingMediaMessage.getSubscriptionId(), outgoingMediaMessage.getExpiresIn(),false);

                } else {
                    // Text forwards keep their own send time and are stamped with the current
                    // server time.
                    long messageSendTime = forwardSendMessage.getForwardTextMessage().getSentTime();
                    long serverTimestamp = DateUtils.getServerTimestamp(context);
                    OutgoingTextMessage outgoingTextMessage = forwardSendMessage.getForwardTextMessage().getOutgoingTextMessage();
                    messageId = smsDatabase.insertForwardMessageOutbox(db,
                            forwardSendMessage.getThreadId(),
                            outgoingTextMessage
                            , messageSendTime, null, serverTimestamp);
                }
                threadIds.add(forwardSendMessage.getThreadId());
                forwardSendMessage.setMessageId(messageId);
            }
            // updateThread runs on the same db handle, so the thread writes join the inserts'
            // transaction.
            updateThread(db, threads, threadIds);
        } finally {
            // endTransaction always marks the transaction successful. If an insert throws, the
            // rows written before it are committed, and the exception then propagates.
            endTransaction(db);
        }
        return forwardSendMessageList;
    }



    /**
     * Share-extension counterpart of insertForwardMessages. Each item is inserted as a media
     * message through MmsDatabase.insertMessageOutbox or as a text message through
     * SmsDatabase.insertMessageOutbox, and its new id is stored on it. The touched threads are
     * then refreshed once each inside the same transaction.
     */
    public List<ShareExtensionSendMessage> insertShareMessages(Context context, List<ShareExtensionSendMessage> shareExtensionSendMessages) throws MmsException, NoSuchMessageException {
        SQLiteDatabase     db       = beginTransaction();
        MmsDatabase        mmsDatabase = DatabaseFactory.getMmsDatabase(context);
        SmsDatabase smsDatabase = DatabaseFactory.getSmsDatabase(context);
        ThreadDatabase     threads   = DatabaseFactory.getThreadDatabase(context);

        Set<Long> threadIds = new HashSet<>();

        try {
            for (ShareExtensionSendMessage shareExtensionSendMsg : shareExtensionSendMessages) {

                long messageId;
                if (shareExtensionSendMsg.isMediaMessage()) {
                    long threadId = shareExtensionSendMsg.getThreadId();
                    messageId = mmsDatabase.insertMessageOutbox(db, shareExtensionSendMsg.getOutgoingMediaMessage(),
                            threadId, null);
                } else {
                    long messageSendTime = shareExtensionSendMsg.getShareExtensionTextMessageSendTime();
                    OutgoingTextMessage outgoingTextMessage = shareExtensionSendMsg.getShareExtensionTextMessage();
                    // The text insert passes -1 and false in fixed positions and stamps the
                    // current server time.
                    messageId = smsDatabase.insertMessageOutbox(db, shareExtensionSendMsg.getThreadId(),
                            outgoingTextMessage
                            , messageSendTime, null, -1, DateUtils.getServerTimestamp(context), false);
                }
                threadIds.add(shareExtensionSendMsg.getThreadId());
                shareExtensionSendMsg.setMessageId(messageId);
            }
            updateThread(db, threads, threadIds);
        } finally {
            endTransaction(db);
        }
        return shareExtensionSendMessages;
    }

    /**
     * Clears is_favorite in both tables for one thread, then refreshes that thread's row and
     * notifies its listeners. A threadId of -1 means every thread and is handed to unFavoriteAll.
     */
    public void unFavoriteAllMessagesForThread(long threadId){
        if(threadId == -1){
            unFavoriteAll();
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_favorite", 0);
        SQLiteDatabase db            = databaseHelper.getWritableDatabase();
        String         where         = "thread_id = "+threadId;
        db.update("mms", contentValues, where, null);
        db.update("sms", contentValues, where, null);
        DatabaseFactory.getThreadDatabase(context).update(null, threadId, false);
        notifyConversationListeners(threadId);

    }

    /**
     * Finds the threads holding favorites by reading getFavorites with no limit, thread or
     * keyword. It then clears is_favorite across those threads in both tables and refreshes each
     * one. The LinkedHashSet drops repeated thread ids while keeping the newest-first order of the
     * favorites cursor. With no favorites the clause becomes thread_id IN (), which SQLite accepts
     * and which matches no rows.
     */
    public final void unFavoriteAll(){
        Set<Long> threadIdSet = new LinkedHashSet<>();
        try (Cursor cursor = getFavorites( 0, Long.MAX_VALUE, -1, "")){
            while ((cursor != null && cursor.moveToNext())) {
                long threadId = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"));
                threadIdSet.add(threadId);
            }
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_favorite", 0);
        SQLiteDatabase db            = databaseHelper.getWritableDatabase();
        String where = "thread_id IN (" + StringUtil.join(threadIdSet, ", ") + ")";
        db.update("mms", contentValues, where, null);
        db.update("sms", contentValues, where, null);
        for (long threadId : threadIdSet) {
            DatabaseFactory.getThreadDatabase(context).update(null, threadId, false);
            notifyConversationListeners(threadId);
        }
    }

    /**
     * Splits the records by table into id lists and sets all of them to the given state, with one
     * update per table. It then refreshes and notifies each distinct thread once. An empty list,
     * for example when every record is MMS, gives an _id IN () update that changes nothing.
     */
    public void setFavorites(Set<MessageRecord> messageRecords, boolean favorites){
        List<Long> mmsIdList = new ArrayList<>();
        List<Long> smsIdList = new ArrayList<>();
        Set<Long> threadIdSet = new LinkedHashSet<>();
        for(MessageRecord messageRecord : messageRecords) {
            threadIdSet.add(messageRecord.getThreadId());
            if (messageRecord.isMms()) {
                long id = messageRecord.getId();
                mmsIdList.add(id);
            }else{
                long id = messageRecord.getId();
                smsIdList.add(id);
            }
        }

        setFavoriteStates(mmsIdList, true , favorites);
        setFavoriteStates(smsIdList, false , favorites);

        for (long threadId : threadIdSet){
            DatabaseFactory.getThreadDatabase(context).update(null, threadId, false);
            notifyConversationListeners(threadId);
        }

    }

    /**
     * Writes is_favorite 1 or 0 for the listed ids in the one table chosen by isMmsTable. It
     * neither refreshes threads nor notifies listeners; setFavorites does that afterwards.
     */
    public final void setFavoriteStates(List<Long> idList, boolean isMmsTable, boolean favorites) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_favorite", favorites ? 1 : 0);
        SQLiteDatabase db            = databaseHelper.getWritableDatabase();
        String idString = StringUtil.join(idList, ", ");
        String where         = "_id IN (" + idString + ")";
        if(isMmsTable) {
            db.update("mms", contentValues, where, null);
        }else {
            db.update("sms", contentValues, where, null);
        }
    }

    /**
     * Single-record form: updates the record's own table by _id, then refreshes and notifies its
     * thread.
     */
    public void setFavorite(MessageRecord messageRecord, boolean favorites){
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_favorite", favorites ? 1 : 0);
        SQLiteDatabase db            = databaseHelper.getWritableDatabase();
        String         where         = "_id = "+messageRecord.getId();
        if(messageRecord.isMms()) {
            db.update("mms", contentValues, where, null);
        }else {
            db.update("sms", contentValues, where, null);

        }
        DatabaseFactory.getThreadDatabase(context).update(null, messageRecord.getThreadId(), false);
        notifyConversationListeners(messageRecord.getThreadId());


    }
    /**
     * Favorite rows newest first, optionally limited to one thread (threadId -1 means all) and to
     * bodies containing keyWord. Single quotes in the keyword are doubled so the SQL string
     * literal stays intact, while % and _ still act as LIKE wildcards. Paging uses the same "skip,
     * limit" form as getConversation, and the cursor goes to setNotifyConversationListListeners
     * instead of the per-thread variant.
     */
    public Cursor getFavorites(long skip, long limit, long threadId, String keyWord) {
        String order     = "date_received DESC";
        String selection = "is_favorite = 1";
        if(threadId != -1){
            selection += " AND thread_id = " + threadId;
        }

        if(keyWord != null && keyWord.trim().length() != 0){
            selection += " AND body LIKE '%" + keyWord.replace("'", "''") + "%'";
        }
        String limitStr = null;

        if (limit > 0 || skip > 0)
            limitStr = skip + ", " + limit;

        Cursor cursor = queryTables(PROJECTION, selection, order, limitStr);
        setNotifyConversationListListeners(cursor);
        return cursor;
    }

    /**
     * True when the thread has at least one favorite row; only the first row is checked.
     */
    public boolean hasFavorite(long threadId){
        String selection = "is_favorite = 1 and thread_id = " + threadId;

         try (Cursor cursor = queryTables(PROJECTION, selection, null, null)) {
             return cursor != null && cursor.moveToFirst();
        }
    }

    /**
     * Rows flagged mentions_self, with the same thread, keyword and paging rules as getFavorites,
     * but oldest first.
     */
    public Cursor getSelfMentions(long skip, long limit, long threadId, String keyWord) {
        String order     = "date_received ASC";
        String selection = "mentions_self = 1";

        if(threadId != -1){
            selection += " AND thread_id = " + threadId;
        }

        if(keyWord != null && keyWord.trim().length() != 0){
            selection += " AND body LIKE '%" + keyWord.replace("'", "''") + "%'";
        }

        String limitStr = null;

        if (limit > 0 || skip > 0)
            limitStr = skip + ", " + limit;

        Cursor cursor = queryTables(PROJECTION, selection, order, limitStr);
        setNotifyConversationListListeners(cursor);
        return cursor;
    }
    /**
     * Link rows of a thread that have non-empty previews, newest first, capped at limit. The limit
     * is passed as text, so 0 returns no rows, and SQLite treats a negative limit such as -1 as no
     * limit.
     */
    public Cursor getLinks(long threadId, long limit) {
        String order     = "date_received DESC";
        String selection = "thread_id = " + threadId + " AND previews NOT NULL " +
                "AND previews <> '' AND is_link = 1";
        String limitStr = String.valueOf(limit);
        Cursor cursor = queryTables(PROJECTION, selection, order, limitStr);
        setNotifyConversationListListeners(cursor);
        return cursor;


    }
    /**
     * Same as getLinks, with an added body filter. String.valueOf turns a null query into the text
     * "null", which is then matched literally; single quotes are doubled as in getFavorites.
     */
    public Cursor getLinksFiltered(long threadId, long limit, String query) {
        String order     = "date_received DESC";
        String selection = "thread_id = " + threadId + " AND previews"
                + " NOT NULL AND previews <> '' AND is_link = 1"
        + " AND body LIKE '%" + String.valueOf(query).replace("'", "''") + "%'" ;
        String limitStr = String.valueOf(limit);
        Cursor cursor = queryTables(PROJECTION, selection, order, limitStr);
        setNotifyConversationListListeners(cursor);
        return cursor;
    }


    /**
     * For each thread: updates the thread row through the given db, sets its last-seen and
     * has-sent state, and notifies its listeners. When thread trimming is enabled in preferences,
     * it also queues a TrimThreadJob. Passing the transaction's db keeps these thread writes in
     * the same transaction as the message inserts.
     */
    public final void updateThread(SQLiteDatabase db, ThreadDatabase threads, Set<Long> threadIds) {
        for (long threadId : threadIds) {
            threads.update(db, threadId, true);
            threads.setLastSeen(db, threadId);
            threads.setHasSent(db, threadId, true);
            notifyConversationListeners(threadId);
            if (TextSecurePreferences.isThreadLengthTrimmingEnabled(context)) {
                ApplicationDependencies.getJobManager().add(new TrimThreadJob(threadId));
            }
        }
    }

    /**
     * Skips a null or empty response list. Otherwise it stores the responses against messageId
     * with the UNKNOWN subtype's ordinal, so reordering that enum would change the stored value.
     */
    public void insertToMessageIndexDatabase(long messageId, List<MessageResponse> messageResponseList) {
        if (messageResponseList != null && messageResponseList.size() > 0) {
            DatabaseFactory.getMessageIndexDatabase(context).insert(messageResponseList, messageId, MessageIndexDatabase.SubType.UNKNOWN.ordinal());
        }
    }

    /**
     * Looks up index entries by the record's sent time and its individual recipient's address, not
     * by its row id.
     */
    public List<MessageIndexDatabase.MessageIndexInfo> getMessageIndexInfoList(MessageRecord messageRecord) {
        return DatabaseFactory.getMessageIndexDatabase(context).getMessageIndexInfo(messageRecord.getDateSent(), messageRecord.getIndividualRecipient().getAddress());
    }

    /**
     * Highest order_id in the thread, read as an int, or -1 for a thread with no rows. No extra
     * filter is applied, so edit rows and grouped media members are included.
     */
    public int getLastOrderCount(long threadId) {
        String selection = "thread_id = " + threadId;
        try (Cursor cursor = queryTables(PROJECTION, selection, "order_id DESC", "1")) {
            if (cursor != null && cursor.moveToFirst()) {
                int orderId = cursor.getInt(cursor.getColumnIndexOrThrow("order_id"));
                return orderId;
            }
        }

        return -1;
    }

    /**
     * Builds the union SQL and runs it on the readable database. It does not touch
     * showGroupedMedia, so grouped media members are included unless a caller has set the flag
     * under the lock.
     */
    public final Cursor queryTables(String[] projection, String selection, String order, String limit) {
        String tableQuery = getTableQueries(projection, selection, order, limit);
        return databaseHelper.getReadableDatabase().rawQuery(tableQuery, null);
    }

    /**
     * Builds the combined query in three layers. The sms and mms subqueries each map the shared
     * column list onto their own table: buildUnionSubQuery keeps names found in that table's
     * present set, writes NULL AS name for the rest, and emits 'sms' or 'mms' AS transport_type.
     * The offset 5 marks the leading computed expressions, which are kept as written. The two
     * subqueries are joined with UNION under the caller's order and limit, and an outer SELECT
     * picks the caller's projection from that union.
     */
    public final synchronized String getTableQueries(String[] projection, String selection, String order, String limit) {
        // The mms side renames date to date_sent, builds unique_row_id as 'MMS::' || _id || '::'
        // || date, and folds every joined part row into one JSON array per message as
        // attachment_json. Both inner lists must hold the same names in the same order, because
        // UNION matches columns by position.
        String[] mmsProjection = {"date AS date_sent",
                "date_received AS date_received",
                "mms._id AS _id",
                "order_id", "'MMS::' || mms._id || '::' || date AS unique_row_id",
                "json_group_array(json_object(" +
                        "'_id', part._id, 'unique_id', part.unique_id, 'mid', part.mid," +
                        "'data_size', part.data_size, 'forward_size', part.forward_size, 'attachment_ref_id', part.attachment_ref_id, " +
                        "'file_name', part.file_name, '_data', part._data, 'thumbnail', part.thumbnail, 'ct', part.ct, " +
                        "'cl', part.cl, 'fast_preflight_id', part.fast_preflight_id, " +
                        "'voice_note', part.voice_note, 'width', part.width, 'height', part.height, 'duration', part.duration, " +
                        "'low_quality_thumbnail', part.low_quality_thumbnail, 'blur_hash', part.blur_hash, 'is_quick_video', part.is_quick_video, " +
                        "'external_data_uri', part.external_data_uri, 'external_thumbnail_uri', part.external_thumbnail_uri, " +
                        "'quote', part.quote, 'cd', part.cd, 'name', part.name, 'pending_push', part.pending_push, " +
                        "'caption', part.caption, 'transform_properties', part.transform_properties, " +
                        "'sound_wave', part.sound_wave,'total_chunk_number', part.total_chunk_number," +
                        "'file_server_url', part.file_server_url,'chunk_size', part.chunk_size,'token', part.token))"
                        + " AS attachment_json",
                "poll_mms_id", "uuid", "poll_address", "question", "options", "is_multi_select_enable",
                "poll_history_count", "is_task", "assigned_addresses", "due_date", "task_description", "onlyone",
                "body", "read", "thread_id", "type", "address", "call_duration", "address_device_id", "subject",
                "m_type", "msg_box", "status", "part_count", "ct_l", "tr_id", "m_size", "exp", "st",
                "delivery_receipt_count", "read_receipt_count", "mismatched_identities", "subscription_id",
                "expires_in", "expire_started", "notified", "network_failures", "transport_type", "data_size", "ct",
                "quote_id", "quote_author", "quote_body", "quote_attachment", "quote_is_formatted_text",
                "quote_original_message_group_id", "quote_original_message_poll_uuid",
                "quote_original_message_exam_uuid", "group_body", "is_link", "is_formatted_text", "is_forward",
                "is_delete_messages", "deleted_messages", "shared_contacts", "shared_location", "shared_mentions",
                "quote_location", "quote_contact_info", "quote_mentions", "forward_size", "call_id", "edit_message_ids",
                "edit_message_timestamp", "is_original_message", "forward_owner", "is_favorite", "is_broadcast",
                "quote_deleted", "quote_edited", "previews", "member_count", "reactions", "reactions_unread",
                "reactions_last_seen", "read_timestamp", "mentions_self", "send_failed_type", "contains_bad_encrypted",
                "server_timestamp", "attachment_ref_id", "system_message_owner", "grouped_media", "grouped_media_id",
                "poll_uuid", "exam_uuid", "group_call_members", "scheduled_message", "auto_reply_message",
                "scheduled_at", "is_pinned_message", "pinned_message_received_timestamp", "is_emergency",
                "dangerous_urls", "quote_dangerous_urls"};


        // On the sms side, date is the received time and date_sent the sent time, while on the mms
        // side date is the sent time. attachment_json is always NULL here, because sms rows have
        // no part join.
        String[] smsProjection = {"date_sent AS date_sent",
                "date AS date_received",
                "_id",
                "order_id", "'SMS::' || _id || '::' || date_sent AS unique_row_id", "NULL AS attachment_json",
                "poll_mms_id", "uuid", "poll_address", "question", "options", "is_multi_select_enable",
                "poll_history_count", "is_task", "assigned_addresses", "due_date", "task_description", "onlyone",
                "body", "read", "thread_id", "type", "address", "call_duration", "address_device_id", "subject",
                "m_type", "msg_box", "status", "part_count", "ct_l", "tr_id", "m_size", "exp", "st",
                "delivery_receipt_count", "read_receipt_count", "mismatched_identities", "subscription_id",
                "expires_in", "expire_started", "notified", "network_failures", "transport_type", "data_size", "ct",
                "quote_id", "quote_author", "quote_body", "quote_attachment", "quote_is_formatted_text",
                "quote_original_message_group_id", "quote_original_message_poll_uuid",
                "quote_original_message_exam_uuid", "group_body", "is_link", "is_formatted_text", "is_forward",
                "is_delete_messages", "deleted_messages", "shared_contacts", "shared_location", "shared_mentions",
                "quote_location", "quote_contact_info", "quote_mentions", "forward_size", "call_id", "edit_message_ids",
                "edit_message_timestamp", "is_original_message", "forward_owner", "is_favorite", "is_broadcast",
                "quote_deleted", "quote_edited", "previews", "member_count", "reactions", "reactions_unread",
                "reactions_last_seen", "read_timestamp", "mentions_self", "send_failed_type", "contains_bad_encrypted",
                "server_timestamp", "attachment_ref_id", "system_message_owner", "grouped_media", "grouped_media_id",
                "poll_uuid", "exam_uuid", "group_call_members", "scheduled_message", "auto_reply_message",
                "scheduled_at", "is_pinned_message", "pinned_message_received_timestamp", "is_emergency",
                "dangerous_urls", "quote_dangerous_urls"};

        SQLiteQueryBuilder mmsQueryBuilder = new SQLiteQueryBuilder();
        SQLiteQueryBuilder smsQueryBuilder = new SQLiteQueryBuilder();
        // DISTINCT collapses repeated rows within each side, and the UNION also removes rows that
        // are identical across both sides.
        mmsQueryBuilder.setDistinct(true);
        smsQueryBuilder.setDistinct(true);

        smsQueryBuilder.setTables("sms");
        // Each mms row is LEFT OUTER JOINed to its parts and to polls matched either by
        // poll_mms_id or by the quoted poll uuid, so messages without parts or polls still appear.
        // The GROUP BY mms._id passed below folds the joined rows back to one row per message.
        mmsQueryBuilder.setTables("mms LEFT OUTER JOIN part" +
                " ON part.mid = mms._id LEFT OUTER JOIN polls" +
                " ON mms._id = polls.poll_mms_id OR mms.quote_original_message_poll_uuid = polls.uuid");

        // Names in this set are read from the mms join. Any shared column missing here, such as
        // type, subject or call_duration, comes back NULL for mms rows. A new column must be added
        // to both projections, to this set or the sms set, and to PROJECTION before callers can
        // read it.
        Set<String> mmsColumnsPresent = new HashSet<>();
        mmsColumnsPresent.add("_id");
        mmsColumnsPresent.add("order_id");
        mmsColumnsPresent.add("read");
        mmsColumnsPresent.add("thread_id");
        mmsColumnsPresent.add("body");
        mmsColumnsPresent.add("address");
        mmsColumnsPresent.add("address_device_id");
        mmsColumnsPresent.add("delivery_receipt_count");
        mmsColumnsPresent.add("read_receipt_count");
        mmsColumnsPresent.add("mismatched_identities");
        mmsColumnsPresent.add("subscription_id");
        mmsColumnsPresent.add("expires_in");
        mmsColumnsPresent.add("expire_started");
        mmsColumnsPresent.add("group_body");
        mmsColumnsPresent.add("is_link");
        mmsColumnsPresent.add("is_formatted_text");
        mmsColumnsPresent.add("is_forward");
        mmsColumnsPresent.add("is_delete_messages");
        mmsColumnsPresent.add("deleted_messages");
        mmsColumnsPresent.add("m_type");
        mmsColumnsPresent.add("msg_box");
        mmsColumnsPresent.add("date");
        mmsColumnsPresent.add("date_received");
        mmsColumnsPresent.add("part_count");
        mmsColumnsPresent.add("ct_l");
        mmsColumnsPresent.add("tr_id");
        mmsColumnsPresent.add("m_size");
        mmsColumnsPresent.add("exp");
        mmsColumnsPresent.add("notified");
        mmsColumnsPresent.add("st");
        mmsColumnsPresent.add("network_failures");
        mmsColumnsPresent.add("unique_id");
        mmsColumnsPresent.add("mid");
        mmsColumnsPresent.add("data_size");
        mmsColumnsPresent.add("file_name");
        mmsColumnsPresent.add("_data");
        mmsColumnsPresent.add("thumbnail");
        mmsColumnsPresent.add("ct");
        mmsColumnsPresent.add("cl");
        mmsColumnsPresent.add("digest");
        mmsColumnsPresent.add("fast_preflight_id");
        mmsColumnsPresent.add("voice_note");
        mmsColumnsPresent.add("width");
        mmsColumnsPresent.add("height");
        mmsColumnsPresent.add("duration");
        mmsColumnsPresent.add("sound_wave");
        mmsColumnsPresent.add("low_quality_thumbnail");
        mmsColumnsPresent.add("blur_hash");
        mmsColumnsPresent.add("is_quick_video");
        mmsColumnsPresent.add("external_data_uri");
        mmsColumnsPresent.add("external_thumbnail_uri");
        mmsColumnsPresent.add("quote");
        mmsColumnsPresent.add("cd");
        mmsColumnsPresent.add("name");
        mmsColumnsPresent.add("pending_push");
        mmsColumnsPresent.add("attachment_json");
        mmsColumnsPresent.add("forward_size");
        mmsColumnsPresent.add("attachment_ref_id");
        mmsColumnsPresent.add("quote_id");
        mmsColumnsPresent.add("quote_author");
        mmsColumnsPresent.add("quote_body");
        mmsColumnsPresent.add("quote_attachment");
        mmsColumnsPresent.add("quote_is_formatted_text");
        mmsColumnsPresent.add("quote_original_message_group_id");
        mmsColumnsPresent.add("quote_original_message_poll_uuid");
        mmsColumnsPresent.add("quote_original_message_exam_uuid");
        mmsColumnsPresent.add("shared_contacts");
        mmsColumnsPresent.add("shared_location");
        mmsColumnsPresent.add("shared_mentions");
        mmsColumnsPresent.add("quote_location");
        mmsColumnsPresent.add("quote_contact_info");
        mmsColumnsPresent.add("edit_message_ids");
        mmsColumnsPresent.add("edit_message_timestamp");
        mmsColumnsPresent.add("is_original_message");
        mmsColumnsPresent.add("forward_owner");
        mmsColumnsPresent.add("quote_mentions");
        mmsColumnsPresent.add("is_favorite");
        mmsColumnsPresent.add("is_broadcast");
        mmsColumnsPresent.add("quote_deleted");
        mmsColumnsPresent.add("quote_edited");
        mmsColumnsPresent.add("previews");
        mmsColumnsPresent.add("member_count");
        mmsColumnsPresent.add("reactions");
        mmsColumnsPresent.add("reactions_unread");
        mmsColumnsPresent.add("reactions_last_seen");
        mmsColumnsPresent.add("read_timestamp");
        mmsColumnsPresent.add("mentions_self");
        mmsColumnsPresent.add("send_failed_type");
        mmsColumnsPresent.add("contains_bad_encrypted");
        mmsColumnsPresent.add("server_timestamp");
        mmsColumnsPresent.add("grouped_media");
        mmsColumnsPresent.add("grouped_media_id");
        mmsColumnsPresent.add("poll_uuid");
        mmsColumnsPresent.add("exam_uuid");
        mmsColumnsPresent.add("poll_mms_id");
        mmsColumnsPresent.add("uuid");
        mmsColumnsPresent.add("poll_address");
        mmsColumnsPresent.add("question");
        mmsColumnsPresent.add("options");
        mmsColumnsPresent.add("is_multi_select_enable");
        mmsColumnsPresent.add("poll_history_count");
        mmsColumnsPresent.add("is_task");
        mmsColumnsPresent.add("assigned_addresses");
        mmsColumnsPresent.add("due_date");
        mmsColumnsPresent.add("task_description");
        mmsColumnsPresent.add("onlyone");
        mmsColumnsPresent.add("scheduled_message");
        mmsColumnsPresent.add("scheduled_at");
        mmsColumnsPresent.add("total_chunk_number");
        mmsColumnsPresent.add("chunk_size");
        mmsColumnsPresent.add("file_server_url");
        mmsColumnsPresent.add("token");
        mmsColumnsPresent.add("is_pinned_message");
        mmsColumnsPresent.add("pinned_message_received_timestamp");
        mmsColumnsPresent.add("is_emergency");
        mmsColumnsPresent.add("dangerous_urls");
        mmsColumnsPresent.add("quote_dangerous_urls");

        // Columns missing here, such as msg_box, ct, data_size, quote_author, shared_location and
        // grouped_media, come back NULL for sms rows. That is why the content-type counts in this
        // class only ever match mms rows.
        Set<String> smsColumnsPresent = new HashSet<>();
        smsColumnsPresent.add("_id");
        smsColumnsPresent.add("order_id");
        smsColumnsPresent.add("body");
        smsColumnsPresent.add("address");
        smsColumnsPresent.add("address_device_id");
        smsColumnsPresent.add("read");
        smsColumnsPresent.add("thread_id");
        smsColumnsPresent.add("delivery_receipt_count");
        smsColumnsPresent.add("read_receipt_count");
        smsColumnsPresent.add("mismatched_identities");
        smsColumnsPresent.add("subscription_id");
        smsColumnsPresent.add("expires_in");
        smsColumnsPresent.add("expire_started");
        smsColumnsPresent.add("notified");
        smsColumnsPresent.add("group_body");
        smsColumnsPresent.add("is_link");
        smsColumnsPresent.add("is_formatted_text");
        smsColumnsPresent.add("is_forward");
        smsColumnsPresent.add("is_delete_messages");
        smsColumnsPresent.add("deleted_messages");
        smsColumnsPresent.add("type");
        smsColumnsPresent.add("subject");
        smsColumnsPresent.add("date_sent");
        smsColumnsPresent.add("date");
        smsColumnsPresent.add("status");
        smsColumnsPresent.add("call_duration");
        smsColumnsPresent.add("call_id");
        smsColumnsPresent.add("edit_message_ids");
        smsColumnsPresent.add("edit_message_timestamp");
        smsColumnsPresent.add("is_original_message");
        smsColumnsPresent.add("forward_owner");
        smsColumnsPresent.add("is_favorite");
        smsColumnsPresent.add("is_broadcast");
        smsColumnsPresent.add("member_count");
        smsColumnsPresent.add("reactions");
        smsColumnsPresent.add("reactions_unread");
        smsColumnsPresent.add("reactions_last_seen");
        smsColumnsPresent.add("read_timestamp");
        smsColumnsPresent.add("send_failed_type");
        smsColumnsPresent.add("contains_bad_encrypted");
        smsColumnsPresent.add("server_timestamp");
        smsColumnsPresent.add("system_message_owner");
        smsColumnsPresent.add("group_call_members");
        smsColumnsPresent.add("scheduled_message");
        smsColumnsPresent.add("auto_reply_message");
        smsColumnsPresent.add("scheduled_at");
        smsColumnsPresent.add("is_pinned_message");
        smsColumnsPresent.add("pinned_message_received_timestamp");
        smsColumnsPresent.add("is_emergency");
        smsColumnsPresent.add("dangerous_urls");

        // Non-leading grouped media items are hidden on the MMS side only, and only for one query
        String mmsSelection = selection;
        // showGroupedMedia is a one-shot switch on the shared instance. The next query built here
        // hides grouped_media = 1 rows on the mms side only and then clears the switch. A caller
        // must set it and build the single query it is meant for while holding this instance's lock.
        if (showGroupedMedia) {
            mmsSelection = selection + " AND grouped_media != 1" ;
            showGroupedMedia = false;
        }


        // The mms subquery is grouped by mms._id, so each message is one row; the sms subquery has
        // no grouping and is not affected by the grouped-media filter.
        String mmsSubQuery = mmsQueryBuilder.buildUnionSubQuery("transport_type", mmsProjection, mmsColumnsPresent,  5, "mms", mmsSelection, null, "mms._id", null);
        String smsSubQuery = smsQueryBuilder.buildUnionSubQuery("transport_type", smsProjection, smsColumnsPresent,  5, "sms", selection, null, null, null);
        // The sms subquery comes first in the union text. The caller's order and limit apply to
        // the combined rows, so a limit of 1 picks one row across both tables.
        String                mmsSmsSubQuery  = new SQLiteQueryBuilder().buildUnionQuery(new String[] {smsSubQuery, mmsSubQuery}, order, limit);

        SQLiteQueryBuilder    outerQueryBuilder = new SQLiteQueryBuilder();
        outerQueryBuilder.setTables("(" + mmsSmsSubQuery + ")");

        // The outer query has no WHERE, order or limit of its own. It only narrows the columns to
        // projection, which may also hold expressions such as COUNT(_id).
        String query = outerQueryBuilder.buildQuery(projection, null, null, null, null, null, null);
        return query;
    }

    /**
     * Opens a transaction on the writable database through DatabaseTransactionController and
     * returns the handle. The insert methods pass that handle to each table and then to
     * endTransaction.
     */
    public SQLiteDatabase beginTransaction() {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        return DatabaseTransactionController.setBeginTransaction(database);
    }

    /**
     * Marks the transaction successful before ending it, so whatever was written since
     * beginTransaction is committed whenever this runs.
     */
    public void endTransaction(SQLiteDatabase database) {
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public Reader readerFor(Cursor cursor) {
        return new Reader(cursor);
    }

    /**
     * Reads union cursors row by row, handing each row to the table reader named by its
     * transport_type. Both table readers wrap the same cursor and are created only when first
     * needed, so moving the cursor moves both.
     */
    public class Reader {

        public final Cursor cursor;

        public MmsDatabase.Reader mmsReader;
        public SmsDatabase.Reader smsReader;

        public Reader(Cursor cursor) {
            this.cursor = cursor;
        }

        public final SmsDatabase.Reader getSmsReader() {
            if (smsReader == null)
                smsReader = DatabaseFactory.getSmsDatabase(context).readerFor(cursor);

            return smsReader;
        }

        public final MmsDatabase.Reader getMmsReader() {
            if (mmsReader == null)
                mmsReader = DatabaseFactory.getMmsDatabase(context).readerFor(cursor);

            return mmsReader;
        }

        /**
         * Advances the cursor and converts the new row. A null return means either a null cursor
         * or no more rows.
         */
        public MessageRecord getNext() {
            if (cursor == null || !cursor.moveToNext())
                return null;

            return getCurrent();
        }

        /**
         * Dispatches on transport_type, which getTableQueries fills with 'mms' or 'sms'. A cursor
         * built without that column makes getColumnIndexOrThrow throw, and any other value raises
         * AssertionError.
         */
        public MessageRecord getCurrent() {
            String type = cursor.getString(cursor.getColumnIndexOrThrow("transport_type"));

            if ("mms".equals(type))
                return getMmsReader().getCurrent();
            else if ("sms".equals(type))
                return getSmsReader().getCurrent();
            else
                throw new AssertionError("Bad type: " + type);
        }

        /**
         * Closes the shared cursor, which ends reading for both table readers.
         */
        public void close() {
            this.cursor.close();
        }
    }

    /**
     * Result of getDuplicateResult. messageId and orderId are -1 unless a matching bad-encrypt row
     * was found with dedupe false. isDuplicate is true only when a matching row exists and that
     * case does not apply.
     */
    public static class DuplicateResult {

        public final long messageId;
        public final int orderId;
        public final boolean isDuplicate;

        public DuplicateResult(long messageId,int orderId, boolean isDuplicate) {
            this.messageId = messageId;
            this.orderId = orderId;
            this.isDuplicate = isDuplicate;
        }

        public long getMessageId() {
            return messageId;
        }

        public int getOrderId() {
            return orderId;
        }

        public boolean isDuplicate() {
            return isDuplicate;
        }
    }
}
