package org.velreno.securesms.database

import android.content.Context
import android.database.Cursor
import org.velreno.securesms.database.helpers.SQLCipherOpenHelper

/**
 * The call log: one row per call room (room_id), with its direction, times, participants, state
 * and whether a conference is still running (is_active_call).
 */
class CallTable(context: Context, databaseHelper: SQLCipherOpenHelper) : Database(context, databaseHelper) {

  /** The newest calls first, at most limit. */
  fun getCallRecords(limit: Int): Cursor =
    databaseHelper.readableDatabase.rawQuery("SELECT * FROM $TABLE_NAME ORDER BY call_created_at DESC LIMIT ?", arrayOf(limit.toString()))

  /** The conferences still running, newest first. */
  val activeCalls: Cursor
    get() = databaseHelper.readableDatabase.rawQuery("SELECT * FROM $TABLE_NAME WHERE is_active_call = 1 ORDER BY call_created_at DESC",
                                                     null as Array<String>?)

  fun deleteCallRecord(roomId: String) {
    databaseHelper.writableDatabase.delete(TABLE_NAME, "room_id = ?", arrayOf(roomId))
  }

  companion object {
    private const val TABLE_NAME = "call_log"

    const val CREATE_TABLE = "CREATE TABLE call_log (_id INTEGER PRIMARY KEY, room_id TEXT UNIQUE, e2ee_key TEXT, token TEXT, " +
      "call_server_url TEXT, call_direction INTEGER DEFAULT 0, call_created_at INTEGER DEFAULT 0, " +
      "call_started_at INTEGER DEFAULT 0, call_finished_at INTEGER DEFAULT 0, call_duration TEXT, " +
      "is_conference INTEGER DEFAULT 0, is_video_call INTEGER DEFAULT 0, call_participants TEXT DEFAULT '', " +
      "invitees TEXT DEFAULT '', call_state TEXT, call_end_reason TEXT, is_active_call INTEGER DEFAULT 0, " +
      "can_be_active_call INTEGER DEFAULT 0, active_participants TEXT DEFAULT '', call_group_id TEXT, caller TEXT, " +
      "caller_name TEXT, caller_title TEXT)"
  }
}
