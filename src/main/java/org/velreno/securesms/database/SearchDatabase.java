/*
 * Runs one raw SQL query over the sms and mms tables, combined with UNION ALL and sorted by
 * receive time, newest first. The user's text is turned into an escaped LIKE pattern first. Rows
 * marked is_delete_messages are left out, and the caller closes the returned cursor.
 */
package org.velreno.securesms.database;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;

/**
 * Finds the messages whose body holds a text, in every thread or in one, newest first.
 */
public class SearchDatabase extends Database {

  /**
   * %1$s appears twice, and String.format fills both with the same thread filter. The sms half
   * aliases date as date_received so both halves share column names for the ORDER BY and for
   * readers.
   */
  private static final String MESSAGES_QUERY =
      "SELECT _id, thread_id, address, body, date AS date_received, order_id, 'sms' AS transport_type FROM sms " +
      "WHERE body LIKE ? ESCAPE '\\' AND is_delete_messages = 0 %1$s " +
      "UNION ALL " +
      "SELECT _id, thread_id, address, body, date_received, order_id, 'mms' AS transport_type FROM mms " +
      "WHERE body LIKE ? ESCAPE '\\' AND is_delete_messages = 0 %1$s " +
      "ORDER BY date_received DESC";

  public SearchDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  public Cursor queryMessages(@NonNull String query, @Nullable Long threadId) {
    // The backslash is escaped first so that the escapes added for % and _ are not doubled. For
    // example, 50%_off becomes %50\%\_off%, which matches that literal text anywhere in a body.
    String pattern = "%" + query.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";

    if (threadId == null) {
      return databaseHelper.getReadableDatabase().rawQuery(String.format(MESSAGES_QUERY, ""), new String[] {pattern, pattern});
    }

    String thread = String.valueOf(threadId);
    // The arguments follow the order of the ? marks in the SQL: pattern, then thread, for the sms
    // half, then the same two for the mms half.
    return databaseHelper.getReadableDatabase().rawQuery(String.format(MESSAGES_QUERY, "AND thread_id = ?"),
                                                         new String[] {pattern, thread, pattern, thread});
  }
}
