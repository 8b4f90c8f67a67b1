/*
 * Stores polls and tasks in the polls table and reads them back as PollModel and TaskListItem
 * objects. Every read path sends rows through readPollModel, which calls readAssignedAddresses, so
 * any query feeding it must return all poll columns or getColumnIndexOrThrow fails. Booleans are
 * written as 1 or 0 and read back by comparing with 1. Updates and deletes open a transaction
 * through DatabaseTransactionController and close it in finally blocks.
 */
package org.velreno.securesms.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import net.sqlcipher.database.SQLiteDatabase
import org.velreno.securesms.database.helpers.SQLCipherOpenHelper
import org.velreno.securesms.logging.Log
import org.velreno.securesms.poll.PollModel
import org.velreno.securesms.poll.task.TaskListItem
import org.velreno.securesms.util.DatabaseTransactionController
import org.velreno.securesms.util.DelimiterUtil

class PollDatabase(context: Context?, databaseHelper: SQLCipherOpenHelper?) :
  Database(context, databaseHelper) {
  /**
   * Inserts one poll row and returns its new row id, or -1 when an exception is caught and logged;
   * a null database argument falls back to the helper's database.
   */
  fun setPoll(
    database: SQLiteDatabase?,
    pollMmsId: Long,
    pollUuid: String,
    address: String,
    question: String,
    optionsObject: String,
    isMultiSelectEnable: Boolean,
    pollTimestamp: Long,
    pollHistoryCount: Int,
    isTask: Boolean,
    assignedAddresses: List<String>,
    dueDate: Long,
    description: String,
    onlyone: Boolean,
  ): Long {
    val db = database ?: databaseHelper.readableDatabase
    return try {
      val values = ContentValues().apply {
        put("poll_mms_id", pollMmsId)
        put("uuid", pollUuid)
        put("poll_address", address)
        put("question", question)
        put("options", optionsObject)
        put("is_multi_select_enable", if (isMultiSelectEnable) 1 else 0)
        put("poll_timestamp", pollTimestamp)
        put("poll_history_count", pollHistoryCount)
        put("is_task", if (isTask) 1 else 0)
        // Each address is escaped before joining, so readAssignedAddresses can split on ',' and
        // unescape it; an empty list stores an empty string, which reads back as an empty list.
        put("assigned_addresses", assignedAddresses.joinToString(",") { DelimiterUtil.escape(it, ',') })
        put("due_date", dueDate)
        put("task_description", description)
        put("onlyone", if (onlyone) 1 else 0)
      }
      db.insert("polls", null, values)
    } catch (e: Exception) {
      Log.w(Companion.TAG, e)
      -1L
    }
  }
  
  fun readAssignedAddresses(c: Cursor): List<String> {
    val raw = c.getString(c.getColumnIndexOrThrow("assigned_addresses"))
    // A null or empty column yields no addresses rather than one empty entry.
    if (raw.isNullOrEmpty()) return emptyList()
    val parts = DelimiterUtil.split(raw, ',')
    return parts.map { DelimiterUtil.unescape(it, ',') }
  }
  
  /**
   * Maps the cursor's current row; the four columns read with !! throw NullPointerException when
   * null, while a null task_description becomes an empty string.
   */
  fun readPollModel(c: Cursor): PollModel {
    return PollModel(
      c.getString(c.getColumnIndexOrThrow("uuid"))!!,
      c.getString(c.getColumnIndexOrThrow("poll_address"))!!,
      c.getString(c.getColumnIndexOrThrow("question"))!!,
      c.getString(c.getColumnIndexOrThrow("options"))!!,
      c.getInt(c.getColumnIndexOrThrow("is_multi_select_enable")) == 1,
      c.getInt(c.getColumnIndexOrThrow("poll_history_count")),
      c.getInt(c.getColumnIndexOrThrow("is_task")) == 1,
      readAssignedAddresses(c),
      c.getLong(c.getColumnIndexOrThrow("due_date")),
      c.getString(c.getColumnIndexOrThrow("task_description")) ?: "",
      c.getInt(c.getColumnIndexOrThrow("onlyone")) == 1
    )
  }
  /**
   * Returns the first row with this uuid, or a default PollModel() rather than null when none
   * exists.
   */
  fun getPoll(pollUuid: String): PollModel {
    val db = databaseHelper.readableDatabase
    db.rawQuery(
      "SELECT * FROM polls WHERE uuid = ?",
      arrayOf(pollUuid)
    ).use { c ->
      if (c != null && c.moveToFirst()) return readPollModel(c)
    }
    return PollModel()
  }
  
  /**
   * Reads the current row only if its uuid equals pollUuid, otherwise returns null; the cursor is
   * neither moved nor closed here.
   */
  fun getPoll(pollUuid: String, cursor: Cursor): PollModel? {
    val cursorPoll = cursor.getString(cursor.getColumnIndexOrThrow("uuid"))
    return if (pollUuid == cursorPoll) readPollModel(cursor) else null
  }
  
  /**
   * Polls for one address stamped at or after pollTimestamp, e.g. 1000 matches rows at 1000 and
   * 1500 but not 999; there is no ORDER BY.
   */
  fun getPollForSpecificTimeRange(pollTimestamp: Long, address: String): List<PollModel> {
    val db = databaseHelper.readableDatabase
    val selections = arrayOf(pollTimestamp, address)
    val pollModelList = mutableListOf<PollModel>()
    db.rawQuery(
      "SELECT * FROM polls WHERE poll_timestamp >= ? AND poll_address == ?",
      selections
    ).use { c ->
      while (c != null && c.moveToNext()) pollModelList.add(readPollModel(c))
    }
    return pollModelList
  }
  
  /**
   * Replaces a poll's options and history count by uuid; exceptions are logged, not thrown.
   */
  fun updatePollOptions(pollUuid: String, optionsObject: String, historyCount: Int) {
    var db = databaseHelper.readableDatabase
    try {
      db = DatabaseTransactionController.setBeginTransaction(db)
      val values = ContentValues().apply {
        put("options", optionsObject)
        put("poll_history_count", historyCount)
      }
      db.update("polls", values, "uuid = ?", arrayOf(pollUuid))
    } catch (e: Exception) {
      Log.w(Companion.TAG, e)
    } finally {
      db.setTransactionSuccessful()
      db.endTransaction()
    }
  }
  
  /**
   * An empty uuid returns before the database is touched.
   */
  fun deletePoll(pollUuid: String) {
    if (pollUuid.isEmpty()) return
    var db = databaseHelper.readableDatabase
    try {
      db = DatabaseTransactionController.setBeginTransaction(db)
      db.delete("polls", "uuid = ?", arrayOf(pollUuid))
    } catch (e: Exception) {
      Log.w(Companion.TAG, e)
    } finally {
      db.setTransactionSuccessful()
      db.endTransaction()
    }
  }
  
  fun deletePoll(uuids: List<String>?) {
    if (uuids.isNullOrEmpty()) return
    var db = databaseHelper.readableDatabase
    // One placeholder per uuid, e.g. three uuids give "uuid IN (?, ?, ?)", so values are bound
    // rather than spliced into the SQL.
    val query = "uuid IN (${uuids.joinToString(", ") { "?" }})"
    val selectionArgs = uuids.toTypedArray()
    try {
      db = DatabaseTransactionController.setBeginTransaction(db)
      db.delete("polls", query, selectionArgs)
    } catch (e: Exception) {
      Log.w(Companion.TAG, e)
    }
    finally {
      db.setTransactionSuccessful()
      db.endTransaction()
    }
  }
  
  fun getTasksForAddress(address: String): List<TaskListItem> {
    val db = databaseHelper.readableDatabase
    // The LEFT JOIN keeps tasks whose mms row is missing; for them msg_box and sender address come
    // back null. Results are newest first.
    val query = "SELECT polls.*, " +
                    "mms.msg_box AS task_msg_box, " +
                    "mms.address AS task_sender_address " +
                    "FROM polls " +
                    "LEFT JOIN mms ON mms._id = polls.poll_mms_id " +
                    "WHERE polls.poll_address = ? AND is_task = 1" +
                    " ORDER BY poll_timestamp DESC"
    val cursor = db.rawQuery(query, arrayOf(address))
    val taskListItemList = mutableListOf<TaskListItem>()
    cursor.use { c ->
      while (c != null && c.moveToNext()) {
        val pollModel = readPollModel(c)
        val timestamp = c.getLong(c.getColumnIndexOrThrow("poll_timestamp"))
        val msgBoxIndex = c.getColumnIndexOrThrow("task_msg_box")
        // A null msg_box counts as not outgoing, so isOutgoingMessageType is consulted only when a
        // joined row exists.
        val isOutgoingTask = 
          !c.isNull(msgBoxIndex) && 
          MmsSmsColumns.Types.isOutgoingMessageType(c.getLong(msgBoxIndex))
        val senderAddress = c.getString(c.getColumnIndexOrThrow("task_sender_address"))
        taskListItemList.add(TaskListItem(pollModel, timestamp, isOutgoingTask, senderAddress))
      }
    }
    return taskListItemList
  }
  
  companion object {
    private const val TAG = "PollDatabase"
    /**
     * IF NOT EXISTS lets these statements run again on an existing database without error.
     */
    @JvmField
    val CREATE_INDEXES = arrayOf(
      "CREATE INDEX IF NOT EXISTS polls_poll_mms_id_index ON polls (poll_mms_id);",
      "CREATE INDEX IF NOT EXISTS polls_uuid_index ON polls (uuid);",
      "CREATE INDEX IF NOT EXISTS polls_poll_address_index ON polls (poll_address);",
      "CREATE INDEX IF NOT EXISTS polls_poll_timestamp_index ON polls (poll_timestamp);"
    )
  }
}
