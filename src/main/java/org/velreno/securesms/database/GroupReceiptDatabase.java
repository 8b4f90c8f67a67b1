/*
 * Reads the per-member receipts of a group message from group_receipts and wraps each row in a
 * GroupReceiptInfo. The status column holds one of the three STATUS_ constants.
 */
package org.velreno.securesms.database;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;

/**
 * What each member of a group did with a message sent there: one row per message (mms id) and
 * member, with its status and when it was delivered and read.
 */
public class GroupReceiptDatabase extends Database {

  public static final String TABLE_NAME = "group_receipts";

  /**
   * Status codes as stored in the status column; a row inserted without a status holds the default
   * 0, undelivered.
   */
  public static final int STATUS_UNDELIVERED = 0;
  public static final int STATUS_DELIVERED   = 1;
  public static final int STATUS_READ        = 2;

  /**
   * UNIQUE (mms_id, address) ON CONFLICT REPLACE keeps one row per member of a message, so a later
   * insert for the same pair replaces the earlier row. Both timestamps default to 0.
   */
  public static final String CREATE_TABLE = "CREATE TABLE group_receipts (_id INTEGER PRIMARY KEY, mms_id INTEGER, " +
      "address TEXT, status INTEGER DEFAULT 0, delivery_timestamp INTEGER DEFAULT 0, read_timestamp INTEGER DEFAULT 0, " +
      "UNIQUE (mms_id, address) ON CONFLICT REPLACE)";

  /**
   * Index for lookups by message, as done in getGroupReceiptInfo.
   */
  public static final String[] CREATE_INDEXES = {
      "CREATE INDEX IF NOT EXISTS group_receipt_mms_id_index ON group_receipts (mms_id);"
  };

  public GroupReceiptDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  /**
   * Returns every member row of the message, or an empty list for an unknown id. A timestamp still
   * at its default reads as 0.
   */
  public @NonNull List<GroupReceiptInfo> getGroupReceiptInfo(long mmsId) {
    List<GroupReceiptInfo> results = new LinkedList<>();

    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, "mms_id = ?", new String[] {String.valueOf(mmsId)},
                                                                    null, null, null))
    {
      while (cursor != null && cursor.moveToNext()) {
        results.add(new GroupReceiptInfo(Address.fromSerialized(cursor.getString(cursor.getColumnIndexOrThrow("address"))),
                                         cursor.getInt(cursor.getColumnIndexOrThrow("status")),
                                         cursor.getLong(cursor.getColumnIndexOrThrow("delivery_timestamp")),
                                         cursor.getLong(cursor.getColumnIndexOrThrow("read_timestamp"))));
      }
    }

    return results;
  }

  /**
   * One member's receipt for a message; status is the raw int, to be compared with the STATUS_
   * constants.
   */
  public static class GroupReceiptInfo {

    private final Address address;
    private final int     status;
    private final long    deliveryTimestamp;
    private final long    readTimestamp;

    public GroupReceiptInfo(Address address, int status, long deliveryTimestamp, long readTimestamp) {
      this.address           = address;
      this.status            = status;
      this.deliveryTimestamp = deliveryTimestamp;
      this.readTimestamp     = readTimestamp;
    }

    public Address getAddress() {
      return address;
    }

    public int getStatus() {
      return status;
    }

    public long getDeliveryTimestamp() {
      return deliveryTimestamp;
    }

    public long getReadTimestamp() {
      return readTimestamp;
    }
  }
}
