/*
 * Records, for each sent or received message copy, its index number, sent timestamp, peer, device,
 * direction and envelope subtype in the message_indexes table, and reads them back joined against
 * the sms and mms tables. Outgoing rows come from server responses that share one timestamp, and
 * incoming rows come from received envelopes paired with a subtype number. queryTables matches
 * each index row to an sms or mms row by timestamp, or labels it deleted when neither table has
 * one. getConversationInfo adds placeholder rows for index numbers absent between the highest and
 * lowest found, and returns the merged list, highest index first, in a cursor shaped by
 * PROJECTION.
 */
package org.velreno.securesms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;
import org.velreno.securesms.util.DatabaseTransactionController;
import org.whispersystems.libsignal.util.Pair;
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope;
import org.whispersystems.signalservice.internal.push.MessageResponse;

public class MessageIndexDatabase extends Database
{
    /**
     * sent_timestamp is the join key against sms.date_sent and mms.date in queryTables and an
     * equality filter in getMessageIndexInfo.
     */
    public static final String[] CREATE_INDEXES = {
            "CREATE INDEX IF NOT EXISTS message_index_order_id ON message_indexes (sent_timestamp);"
    };

    /**
     * Column order of the cursor built by getConversationInfo; the values passed to addRow there
     * must follow this order one for one.
     */
    public static final String[] PROJECTION = {
            "sent_timestamp",
            "destination",
            "device_id",
            "message_index",
            "is_incoming",
            "index_envelope_type",
            "date_sent",
            "body",
            "type",
            "msg_box",
            "thread_id",
            "address",
            "address_device_id",
            "part_count",
            "transport_type",
            "is_delete_messages"
    };

    public MessageIndexDatabase(Context context, SQLCipherOpenHelper databaseHelper)
    {
        super(context, databaseHelper);
    }

    /**
     * Stores one outgoing row (is_incoming 0) per response, all sharing the given sent_timestamp
     * and subtype, inside one transaction; an empty list writes nothing.
     */
    public void insert(List<MessageResponse> messageResponses, long sent_timestamp, int index_envelope_type){
        SQLiteDatabase ddb = this.databaseHelper.getWritableDatabase();
        ddb = DatabaseTransactionController.setBeginTransaction(ddb);
        try {
            for (MessageResponse messageResponse : messageResponses) {
                ContentValues values = new ContentValues();
                values.put("message_index", messageResponse.getIndex());
                values.put("sent_timestamp", sent_timestamp);
                values.put("destination", messageResponse.getDestination());
                values.put("device_id", messageResponse.getDeviceId());
                values.put("is_incoming", 0);
                values.put("index_envelope_type", index_envelope_type);
                // replace runs INSERT OR REPLACE, so a row that clashes with an existing one under
                // the table's constraints overwrites it instead of failing.
                ddb.replace("message_indexes", null, values);
            }
        }finally {
            ddb.setTransactionSuccessful();
            ddb.endTransaction();
        }
    }

    /**
     * Stores one incoming row (is_incoming 1) per envelope, taking timestamp, sender and sender
     * device from the envelope and the subtype from the pair's second value.
     */
    public void insert(List<Pair<SignalServiceEnvelope, Integer>> messageResponses){
        SQLiteDatabase ddb = this.databaseHelper.getWritableDatabase();
        ddb = DatabaseTransactionController.setBeginTransaction(ddb);
        try {
            for (Pair<SignalServiceEnvelope, Integer> messageResponse : messageResponses) {
                // Envelopes with a message index of zero or below are not stored.
                if (messageResponse.first().getMessageIndex() <= 0) continue;
                ContentValues values = new ContentValues();
                values.put("message_index", messageResponse.first().getMessageIndex());
                values.put("sent_timestamp", messageResponse.first().getTimestamp());
                values.put("destination", messageResponse.first().getSource());
                values.put("device_id", messageResponse.first().getSourceDevice());
                values.put("is_incoming", 1);
                // This number is later read back as a SubType ordinal in MessageIndexRecord.from,
                // so it must lie between 0 and the last SubType ordinal.
                values.put("index_envelope_type", messageResponse.second());
                ddb.replace("message_indexes", null, values);
            }
        }finally {
            ddb.setTransactionSuccessful();
            ddb.endTransaction();
        }
    }

    /**
     * Returns one entry per stored outgoing row for this timestamp and peer, typically one per
     * recipient device, skipping rows whose index is -1; no match gives an empty list.
     */
    public List<MessageIndexInfo> getMessageIndexInfo(long timestamp, Address destination) {
        SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
        List<MessageIndexInfo> messageIndexInfoList = new ArrayList<>();

        String[] selectionArgs = {String.valueOf(timestamp), String.valueOf(destination.serialize()),
                String.valueOf(0), String.valueOf(-1)};

        try (Cursor cursor = db.query("message_indexes", null,
                "sent_timestamp = ? AND destination = ? AND is_incoming = ? AND message_index != ?",
                selectionArgs, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                MessageIndexInfo info = new MessageIndexInfo(
                        destination,
                        cursor.getLong(cursor.getColumnIndexOrThrow("device_id")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("message_index")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("sent_timestamp"))
                );
                messageIndexInfoList.add(info);
            }
        }
        return messageIndexInfoList;
    }

    /**
     * One outgoing index row: which device of the peer got which message index for a given sent
     * timestamp.
     */
    public static class MessageIndexInfo {
        public final Address destination;
        public final long deviceId;
        public final long messageIndex;
        public final long timestamp;

        public MessageIndexInfo(Address destination, long deviceId, long messageIndex, long timestamp) {
            this.destination = destination;
            this.deviceId = deviceId;
            this.messageIndex = messageIndex;
            this.timestamp = timestamp;
        }

        public long getDeviceId() {
            return deviceId;
        }
        public long getMessageIndex() {
            return messageIndex;
        }
    }

    /**
     * Builds three DISTINCT subqueries over message_indexes (rows matched in sms, rows matched in
     * mms, rows matched in neither), unions them, orders by message index descending and applies
     * limit. The union is then wrapped as a subquery so the caller's projection picks columns by
     * name rather than by the union's column order. limit uses SQLite's "offset, count" or plain
     * count form, and null means no limit.
     */
    public final Cursor queryTables(String[] projection, String destination, long deviceId, String limit, int is_incoming) {
        String[] projection_sms = new String[]{
                "sent_timestamp",
                "destination",
                "device_id",
                "message_index",
                "is_incoming",
                "sms.date_sent AS date_sent",
                "body",
                "msg_box",
                "type",
                "thread_id",
                "address",
                "address_device_id",
                "part_count",
                "transport_type",
                "is_delete_messages",
                "index_envelope_type"
        };

        String[] projection_mms = new String[]{
                "sent_timestamp",
                "destination",
                "device_id",
                "message_index",
                "is_incoming",
                "mms.date AS date_sent",
                "body",
                "msg_box",
                "type",
                "thread_id",
                "address",
                "address_device_id",
                "part_count",
                "transport_type",
                "is_delete_messages",
                "index_envelope_type"
        };

        String[] projection_deleted = new String[]{
                "sent_timestamp",
                "destination",
                "device_id",
                "message_index",
                "is_incoming",
                "NULL AS date_sent",
                "body",
                "msg_box",
                "type",
                "thread_id",
                "address",
                "address_device_id",
                "part_count",
                "transport_type",
                "is_delete_messages",
                "index_envelope_type"
        };

        SQLiteQueryBuilder sqb_sms = new SQLiteQueryBuilder();
        SQLiteQueryBuilder sqb_mms = new SQLiteQueryBuilder();
        SQLiteQueryBuilder sqb_deleted = new SQLiteQueryBuilder();
        // DISTINCT collapses duplicate rows that the timestamp joins can produce when several rows
        // share the same value.
        sqb_sms.setDistinct(true);
        sqb_mms.setDistinct(true);
        sqb_deleted.setDistinct(true);

        // Messages are tied to index rows only by equal timestamps: sms.date_sent or mms.date
        // against sent_timestamp.
        sqb_sms.setTables("message_indexes INNER JOIN sms ON sms.date_sent = message_indexes.sent_timestamp");
        sqb_mms.setTables("message_indexes INNER JOIN mms ON mms.date = message_indexes.sent_timestamp");
        // Both tables are left-joined so index rows with no message still appear;
        // deleted_selection keeps only those whose joined columns are both NULL.
        sqb_deleted.setTables("message_indexes LEFT JOIN mms ON mms.date = message_indexes.sent_timestamp"
                + " LEFT JOIN sms ON sms.date_sent = message_indexes.sent_timestamp");

        // Per SQLiteQueryBuilder.buildUnionSubQuery, a union column at a position up to the offset
        // 5 passed below is always selected as written, a later column is selected only when its
        // name is in this set, and any other becomes NULL AS that column. For mms, for example,
        // type is absent here, so mms rows carry NULL type while msg_box and part_count are real.
        Set<String> mms_projection = new HashSet<>();
        mms_projection.add("sent_timestamp");
        mms_projection.add("destination");
        mms_projection.add("device_id");
        mms_projection.add("message_index");
        mms_projection.add("is_incoming");
        mms_projection.add("index_envelope_type");
        mms_projection.add("date");
        mms_projection.add("body");
        mms_projection.add("msg_box");
        mms_projection.add("thread_id");
        mms_projection.add("address");
        mms_projection.add("address_device_id");
        mms_projection.add("part_count");
        mms_projection.add("is_delete_messages");

        Set<String> sms_projection = new HashSet<>();
        sms_projection.add("sent_timestamp");
        sms_projection.add("destination");
        sms_projection.add("device_id");
        sms_projection.add("message_index");
        sms_projection.add("is_incoming");
        sms_projection.add("index_envelope_type");
        sms_projection.add("date_sent");
        sms_projection.add("body");
        sms_projection.add("type");
        sms_projection.add("thread_id");
        sms_projection.add("address");
        sms_projection.add("address_device_id");
        sms_projection.add("is_delete_messages");

        // Names here carry the sms. prefix, so they do not match the unprefixed union columns such
        // as body or thread_id; in deleted rows those columns come out NULL and only the first six
        // columns, index_envelope_type and transport_type hold values.
        Set<String> deleted_projection = new HashSet<>();
        deleted_projection.add("sent_timestamp");
        deleted_projection.add("destination");
        deleted_projection.add("device_id");
        deleted_projection.add("message_index");
        deleted_projection.add("is_incoming");
        deleted_projection.add("index_envelope_type");
        deleted_projection.add("date_sent");
        deleted_projection.add("date");
        deleted_projection.add("sms.body");
        deleted_projection.add("sms.type");
        deleted_projection.add("sms.thread_id");
        deleted_projection.add("sms.address");
        deleted_projection.add("sms.address_device_id");
        deleted_projection.add("sms.is_delete_messages");

        // The destination is inlined as an SQL string literal with each quote doubled, so a'b
        // becomes 'a''b'; deviceId and is_incoming are numbers and go in as written.
        String sms_selection = "message_indexes.destination = '" + String.valueOf(destination).replace("'", "''")
                + "' AND message_indexes.device_id = " + deviceId
                + " AND message_indexes.is_incoming = " + is_incoming;
        // Index rows whose message exists in neither the sms nor the mms table
        String deleted_selection = sms_selection + " AND sms.date_sent IS NULL AND mms.date IS NULL";

        // Each subquery gets a constant transport_type column holding "sms", "mms" or "deleted",
        // which MessageIndexRecord.from maps to a Type.
        String sms = sqb_sms.buildUnionSubQuery("transport_type", projection_sms, sms_projection, 5, "sms", sms_selection, null, null, null);

        String mms = sqb_mms.buildUnionSubQuery("transport_type", projection_mms, mms_projection, 5, "mms", sms_selection, null, null, null);

        String deleted = sqb_deleted.buildUnionSubQuery("transport_type", projection_deleted, deleted_projection, 5, "deleted", deleted_selection, null, null, null);


        SQLiteQueryBuilder union = new SQLiteQueryBuilder();
        // Ordering and limit apply to the union as a whole, so a page is counted across all three
        // kinds of row together.
        String query = union.buildUnionQuery(new String[]{sms, mms, deleted},
                "message_indexes.message_index DESC",
                limit);

        SQLiteQueryBuilder unionSubQuery = new SQLiteQueryBuilder();
        unionSubQuery.setTables("(" + query + ")");
        String querySubquery = unionSubQuery.buildQuery(
                projection,
                null,
                null,
                null,
                null,
                null,
                null);

        SQLiteDatabase ddb = this.databaseHelper.getReadableDatabase();
        return ddb.rawQuery(querySubquery, null);
    }

    /**
     * Returns one page of index rows for a peer device and direction, merged with MISSING
     * placeholders for gaps, sorted highest index first and capped at 500 rows. Example: limit 100
     * and page_size 50 give "100, 50", which skips 100 union rows and reads up to 50; both zero
     * mean no limit.
     */
    public Cursor getConversationInfo(String destination, long deviceId, boolean isOutgoing,
                                      long limit, long page_size) {
        int is_incoming = isOutgoing ? 0 : 1;

        String limit_total = null;
        if(limit > 0 || page_size > 0) {
            limit_total = limit + ", " + page_size;
        }
        try (Cursor cursor = queryTables(PROJECTION, destination,
                deviceId, limit_total, is_incoming)) {
            // Gaps are filled only between the highest and lowest index in this page, and at most
            // 500 placeholders are made.
            ArrayList<MessageIndexRecord> records = getMessageIndexRecords(cursor);
            ArrayList<MessageIndexRecord> missingMessageRecords = getMissingIndexes(records,
                    destination, deviceId, 500);
            ArrayList<MessageIndexRecord> all = new ArrayList<>(records);
            all.addAll(missingMessageRecords);
            // Sorting by message index descending places each placeholder between its real
            // neighbours.
            Collections.sort(all, (o1, o2) -> Long.compare(o2.getMessageIndex(), o1.getMessageIndex()));

            MatrixCursor matrixCursor = new MatrixCursor(PROJECTION);
            List<MessageIndexRecord> messageIndexRecords = all;
            // The cap applies after merging, so placeholders can push real rows of lower index out
            // of the result.
            if (all.size() > 500){
                messageIndexRecords = all.subList(0, 500);
            }
            for (MessageIndexRecord m : messageIndexRecords){
                String type = "";
                switch (m.getType()){
                    case MMS:
                        type = "mms";
                        break;
                    case SMS:
                        type = "sms";
                        break;
                    case DELETED:
                        type = "deleted";
                        break;
                    case MISSING:
                    default:
                        type = "missing";
                        break;
                }
                // Values follow PROJECTION: the timestamp fills both sent_timestamp and date_sent,
                // the subtype is written as its ordinal, deviceId also fills address_device_id,
                // and is_delete_messages is always 0. The MatrixCursor holds these values itself,
                // so it stays usable after the query cursor is closed by the try block.
                matrixCursor.addRow(new Object[]{
                        m.getTimestamp(),
                        m.getDestination(),
                        m.getDeviceId(),
                        m.getMessageIndex(),
                        is_incoming,
                        m.getSubType().ordinal(),
                        m.getTimestamp(),
                        m.getBody(),
                        m.getSmsType(),
                        m.getMmsType(),
                        m.getThreadId(),
                        m.getAddress(),
                        m.getDeviceId(),
                        m.getPartCount(),
                        type,
                        0
                });
            }
            return matrixCursor;
        }
    }

    // Creates placeholder records for every index between the last and the first known one that has no record
    public ArrayList<MessageIndexRecord> getMissingIndexes(List<MessageIndexRecord> records, String destination, long deviceId){
        ArrayList<MessageIndexRecord> missingMessageRecords = getMissingIndexes(records, destination, deviceId, Integer.MAX_VALUE);
        Collections.reverse(missingMessageRecords);
        return missingMessageRecords;
    }

    /**
     * Expects records ordered by message index descending, as queryTables returns them. It walks
     * down from the first index to the last and adds a placeholder with -1 and null fields for
     * every index not present, stopping at maxCount. Example: indexes 10, 8, 7, 4 give
     * placeholders 9, 6, 5 in that order. If the first index is not above the last, nothing is
     * added.
     */
    private ArrayList<MessageIndexRecord> getMissingIndexes(List<MessageIndexRecord> records, String destination, long deviceId, int maxCount){
        ArrayList<MessageIndexRecord> missingMessageRecords = new ArrayList<>();
        if (records.size() > 0) {
            Set<Long> indexes = new HashSet<>();
            for (MessageIndexRecord record : records) {
                indexes.add(record.getMessageIndex());
            }
            long first = records.get(0).getMessageIndex();
            long last = records.get(records.size() - 1).getMessageIndex();
            long current = first;
            // current stops one above last, since last itself is known to exist.
            while (current > last && missingMessageRecords.size() < maxCount) {
                current--;
                if (!indexes.contains(current)) {
                    missingMessageRecords.add(new MessageIndexRecord(destination, deviceId, current,
                            -1, null, -1, -1, -1, null,
                            Type.MISSING, -1, SubType.UNKNOWN));
                }
            }
        }
        return missingMessageRecords;
    }

    /**
     * Reads every remaining row from the cursor's current position; a null cursor gives an empty
     * list.
     */
    public ArrayList<MessageIndexRecord> getMessageIndexRecords(Cursor cursor) {
        ArrayList<MessageIndexRecord> records = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            records.add(MessageIndexRecord.from(cursor));
        }
        return records;
    }

    /**
     * Lists the distinct device ids stored for this peer and direction, via GROUP BY device_id.
     */
    public List<Integer> getDeviceIds(String to, boolean isIncoming) {
        List<Integer> result = new ArrayList<>();
        int incoming = isIncoming ? 1 : 0;
        String[] selectionArgs = {"" + to, "" + incoming};
        SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT device_id FROM message_indexes WHERE destination = ? AND is_incoming = ? GROUP BY device_id", selectionArgs)) {
            while (cursor != null && cursor.moveToNext()) {
                result.add(cursor.getInt(0));
            }
        }
        return result;
    }

    /**
     * One row of the merged conversation result, either read from a queryTables cursor or made as
     * a MISSING placeholder; fields the row lacks are -1 or null.
     */
    public static class MessageIndexRecord{
        public final String destination;
        public final long deviceId;
        public final long messageIndex;
        public final long timestamp;
        public final String body;
        public final long mmsType;
        public final long smsType;
        public final long threadId;
        public final String address;
        public final Type type;
        public final int partCount;
        public final SubType subType;

        public MessageIndexRecord(String destination, long deviceId, long messageIndex, long timestamp,
                                  String body, long mmsType, long smsType, long threadId, String address,
                                  Type type, int partCount, SubType subType) {
            this.destination = destination;
            this.deviceId = deviceId;
            this.messageIndex = messageIndex;
            this.timestamp = timestamp;
            this.body = body;
            this.mmsType = mmsType;
            this.smsType = smsType;
            this.threadId = threadId;
            this.address = address;
            this.type = type;
            this.partCount = partCount;
            this.subType = subType;
        }

        /**
         * Needs a cursor carrying every column named below, such as one from queryTables with
         * PROJECTION.
         */
        public static MessageIndexRecord from(Cursor cursor) {
            String destination = cursor.getString(cursor.getColumnIndexOrThrow("destination"));
            long deviceId = cursor.getLong(cursor.getColumnIndexOrThrow("device_id"));
            long messageIndex = cursor.getLong(cursor.getColumnIndexOrThrow("message_index"));
            long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("sent_timestamp"));
            int indexEnvelopeType = cursor.getInt(cursor.getColumnIndexOrThrow("index_envelope_type"));
            String body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
            String transportType = cursor.getString(cursor.getColumnIndexOrThrow("transport_type"));
            long threadId = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"));
            Type type;
            // The transport_type value set by queryTables decides the Type; any other value is
            // treated as MISSING.
            switch (transportType){
                case "mms":
                    type = Type.MMS;
                    break;
                case "sms":
                    type = Type.SMS;
                    break;
                case "deleted":
                    type = Type.DELETED;
                    break;
                case "missing":
                default:
                    type = Type.MISSING;
                    break;
            }
            // msg_box is read only for mms rows and type only for sms rows, because the union
            // fills those columns with NULL for the other kinds; the unread field stays -1.
            long mmsType = -1;
            long smsType = -1;
            if (type.equals(Type.MMS))
                mmsType = cursor.getLong(cursor.getColumnIndexOrThrow("msg_box"));
            else if (type.equals(Type.SMS))
                smsType = cursor.getLong(cursor.getColumnIndexOrThrow("type"));
            String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
            int parCount = cursor.getInt(cursor.getColumnIndexOrThrow("part_count"));
            // The stored index_envelope_type is used as a SubType ordinal; a value outside the
            // enum's range throws ArrayIndexOutOfBoundsException.
            return new MessageIndexRecord(destination, deviceId, messageIndex, timestamp, body,
                    mmsType, smsType, threadId, address, type, parCount,
                    SubType.values()[indexEnvelopeType]);
        }

        public String getDestination() {
            return destination;
        }

        public long getDeviceId() {
            return deviceId;
        }

        public long getMessageIndex() {
            return messageIndex;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getBody() {
            return body;
        }

        public long getMmsType() {
            return mmsType;
        }

        public long getSmsType() {
            return smsType;
        }

        public long getThreadId() {
            return threadId;
        }

        public String getAddress() {
            return address;
        }

        public Type getType() {
            return type;
        }

        public int getPartCount() {
            return partCount;
        }

        public SubType getSubType() {
            return subType;
        }
    }

    /**
     * MMS, SMS and DELETED come from the transport_type column of queryTables; MISSING marks
     * placeholders for index numbers with no stored row.
     */
    public enum Type{
        MMS,
        SMS,
        DELETED,
        MISSING
    }

    /**
     * Stored in index_envelope_type by ordinal, so reordering or inserting constants changes how
     * existing rows are read.
     */
    public enum SubType{
        UNKNOWN,
        CALL_MESSAGE,
        BAD_ENCRYPTED,
        REACTION
    }
}
