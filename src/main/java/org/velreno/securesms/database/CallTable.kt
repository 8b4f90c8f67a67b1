/*
 * Keeps the call log, one row per room_id. createCall and insertBusyCall build their rows through
 * callValues and differ only when the room is already logged: createCall replaces that row, while
 * insertBusyCall leaves it. The update methods then change a row in place by room_id as the call
 * starts, ends, closes or is reported by another device; they never insert. getBackupRows and
 * insertRestoredCall carry rows out to a backup and back in.
 */
package org.velreno.securesms.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import org.prisanex.call.CallDirection
import org.prisanex.call.CallEndOrFailReason
import org.prisanex.call.CallState
import net.sqlcipher.database.SQLiteDatabase
import org.velreno.securesms.backup.CallRow
import org.velreno.securesms.backup.RestoredCall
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

  /**
   * room_id is UNIQUE, so this removes at most one row; an unknown room deletes nothing.
   */
  fun deleteCallRecord(roomId: String) {
    databaseHelper.writableDatabase.delete(TABLE_NAME, "room_id = ?", arrayOf(roomId))
  }

  /** A new call; a conference can be joined later while it runs. */
  fun createCall(roomId: String?, e2eeKey: String?, token: String?, callServerUrl: String?, direction: CallDirection, createdAt: Long,
                 isConference: Boolean, isVideoCall: Boolean, participants: String, state: CallState, groupId: String?,
                 caller: String?, callerName: String?, endReason: CallEndOrFailReason?) {
    val values = callValues(roomId, e2eeKey, token, callServerUrl, direction, createdAt, isConference, isVideoCall, participants, state, groupId, caller, callerName)
    values.put("call_end_reason", endReason?.name)
    // Because room_id is UNIQUE, a second createCall for the same room deletes the old row and
    // inserts this one. Columns that callValues does not set, such as call_started_at and
    // is_active_call, go back to their defaults. A null roomId never conflicts, since SQLite lets
    // a UNIQUE column hold many NULLs, so each such call adds a row that no room_id update can
    // reach.
    databaseHelper.writableDatabase.insertWithOnConflict(TABLE_NAME, null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE)
  }

  /** A call that came while this device was busy: recorded as missed. */
  fun insertBusyCall(roomId: String?, e2eeKey: String?, token: String?, callServerUrl: String?, direction: CallDirection, createdAt: Long,
                     isConference: Boolean, isVideoCall: Boolean, participants: String, state: CallState, groupId: String?,
                     caller: String?, callerName: String?) {
    val values = callValues(roomId, e2eeKey, token, callServerUrl, direction, createdAt, isConference, isVideoCall, participants, state, groupId, caller, callerName)
    values.put("call_end_reason", CallEndOrFailReason.BUSY.name)
    // If the room is already logged, the insert does nothing, so a busy record never overwrites a
    // call this device has.
    databaseHelper.writableDatabase.insertWithOnConflict(TABLE_NAME, null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE)
  }

  fun updateCallStartedInfo(roomId: String, startedAt: Long) {
    val values = ContentValues().apply { put("call_started_at", startedAt); put("call_state", CallState.STARTED.name) }
    // This only updates; a room with no row gets nothing written and no row created.
    databaseHelper.writableDatabase.update(TABLE_NAME, values, "room_id = ?", arrayOf(roomId))
  }

  /** How the call ended here; a conference may go on without this device, so it can still be joined. */
  fun updateCallEndInfo(roomId: String, finishedAt: Long, duration: String, state: CallState, endReason: CallEndOrFailReason,
                        participants: String?, isConference: Boolean) {
    val values = ContentValues().apply {
      put("call_finished_at", finishedAt)
      put("call_duration", duration)
      put("call_state", state.name)
      put("call_end_reason", endReason.name)
      put("is_conference", if (isConference) 1 else 0)
      // is_active_call follows isConference. A one-to-one call ends inactive, while a conference
      // stays in activeCalls until updateCallParticipants clears it.
      put("is_active_call", if (isConference) 1 else 0)
      // active_participants keeps each comma-separated entry cut at its first colon, so
      // "u1:a,u2:b" becomes "u1,u2"; an entry without a colon is kept whole. A null participants
      // leaves both columns untouched.
      participants?.let { put("call_participants", it); put("active_participants", it.split(",").joinToString(",") { p -> p.substringBefore(":") }) }
    }
    databaseHelper.writableDatabase.update(TABLE_NAME, values, "room_id = ?", arrayOf(roomId))
  }

  /** The call's room closed: who took part, and it can no longer be joined. */
  fun updateCallParticipants(roomId: String, participants: String) {
    // call_state and the end reason are left unchanged.
    val values = ContentValues().apply { put("call_participants", participants); put("is_active_call", 0); put("active_participants", "") }
    databaseHelper.writableDatabase.update(TABLE_NAME, values, "room_id = ?", arrayOf(roomId))
  }

  /** The call as another device of this account had it. */
  fun updateRecordWithSyncFinishedMessage(roomId: String, participants: String, startedAt: Long, finishedAt: Long, duration: String) {
    // State, end reason and the active flag are left unchanged.
    val values = ContentValues().apply {
      put("call_participants", participants)
      put("call_started_at", startedAt)
      put("call_finished_at", finishedAt)
      put("call_duration", duration)
    }
    databaseHelper.writableDatabase.update(TABLE_NAME, values, "room_id = ?", arrayOf(roomId))
  }

  /** The call was answered on another device of this account at [timestamp]. */
  fun updateRecordWithAcceptedMessage(roomId: String?, timestamp: Long) {
    if (roomId == null) return
    val values = ContentValues().apply {
      put("call_started_at", timestamp)
      // call_started_at becomes the answer time; call_finished_at is not set.
      put("call_state", CallState.ENDED.name)
      put("call_end_reason", CallEndOrFailReason.ANSWERED_ELSEWHERE.name)
    }
    databaseHelper.writableDatabase.update(TABLE_NAME, values, "room_id = ?", arrayOf(roomId))
  }

  /** Every call as a backup reads it, oldest first. */
  fun getBackupRows(): List<CallRow> {
    val rows = ArrayList<CallRow>()
    // use closes the cursor even when a column lookup throws.
    databaseHelper.readableDatabase.rawQuery("SELECT * FROM $TABLE_NAME ORDER BY call_created_at", null as Array<String>?).use { cursor ->
      while (cursor.moveToNext()) {
        // Columns are looked up by name, so their order in the table does not matter. Direction
        // stays the stored int, and state and end reason stay the stored names. The key, token,
        // server url, caller name and active columns are not read.
        rows.add(CallRow(
          roomId = cursor.getString(cursor.getColumnIndexOrThrow("room_id")),
          direction = cursor.getInt(cursor.getColumnIndexOrThrow("call_direction")),
          createdAt = cursor.getLong(cursor.getColumnIndexOrThrow("call_created_at")),
          startedAt = cursor.getLong(cursor.getColumnIndexOrThrow("call_started_at")),
          finishedAt = cursor.getLong(cursor.getColumnIndexOrThrow("call_finished_at")),
          isConference = cursor.getInt(cursor.getColumnIndexOrThrow("is_conference")) == 1,
          isVideoCall = cursor.getInt(cursor.getColumnIndexOrThrow("is_video_call")) == 1,
          participants = cursor.getString(cursor.getColumnIndexOrThrow("call_participants")),
          state = cursor.getString(cursor.getColumnIndexOrThrow("call_state")),
          endReason = cursor.getString(cursor.getColumnIndexOrThrow("call_end_reason")),
          groupId = cursor.getString(cursor.getColumnIndexOrThrow("call_group_id")),
          caller = cursor.getString(cursor.getColumnIndexOrThrow("caller"))
        ))
      }
    }
    return rows
  }

  /** A call a backup brought back; a room already in the log keeps its row. */
  fun insertRestoredCall(database: SQLiteDatabase?, call: RestoredCall) {
    // The insert goes through the database passed in, or through this table's writable connection
    // when it is null. No key, token, server url or caller name is set, so a restored row holds
    // NULL there and 0 in both active flags.
    val values = ContentValues().apply {
      put("room_id", call.roomId)
      put("call_direction", call.direction.type)
      put("call_created_at", call.createdAt)
      put("call_started_at", call.startedAt)
      put("call_finished_at", call.finishedAt)
      put("call_duration", call.duration)
      put("is_conference", if (call.isConference) 1 else 0)
      put("is_video_call", if (call.isVideoCall) 1 else 0)
      put("call_participants", call.participants)
      put("call_state", call.state.name)
      put("call_end_reason", call.endReason?.name)
      put("call_group_id", call.groupId)
      put("caller", call.caller)
    }
    (database ?: databaseHelper.writableDatabase).insertWithOnConflict(TABLE_NAME, null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE)
  }

  /**
   * Start, finish, duration, end reason and is_active_call are left out, so a fresh row takes
   * their defaults: 0 for the times and the flag, NULL for the rest.
   */
  private fun callValues(roomId: String?, e2eeKey: String?, token: String?, callServerUrl: String?, direction: CallDirection, createdAt: Long,
                         isConference: Boolean, isVideoCall: Boolean, participants: String, state: CallState, groupId: String?,
                         caller: String?, callerName: String?) = ContentValues().apply {
    put("room_id", roomId)
    put("e2ee_key", e2eeKey)
    put("token", token)
    put("call_server_url", callServerUrl)
    put("call_direction", direction.type)
    put("call_created_at", createdAt)
    put("is_conference", if (isConference) 1 else 0)
    put("is_video_call", if (isVideoCall) 1 else 0)
    put("call_participants", participants)
    put("call_state", state.name)
    // Unlike is_active_call, this flag is fixed at creation.
    put("can_be_active_call", if (isConference) 1 else 0)
    put("call_group_id", groupId)
    put("caller", caller)
    put("caller_name", callerName)
  }

  companion object {
    private const val TABLE_NAME = "call_log"

    /**
     * The literal name must stay equal to TABLE_NAME. room_id UNIQUE is what makes each insert's
     * conflict mode act per room.
     */
    const val CREATE_TABLE = "CREATE TABLE call_log (_id INTEGER PRIMARY KEY, room_id TEXT UNIQUE, e2ee_key TEXT, token TEXT, " +
      "call_server_url TEXT, call_direction INTEGER DEFAULT 0, call_created_at INTEGER DEFAULT 0, " +
      "call_started_at INTEGER DEFAULT 0, call_finished_at INTEGER DEFAULT 0, call_duration TEXT, " +
      "is_conference INTEGER DEFAULT 0, is_video_call INTEGER DEFAULT 0, call_participants TEXT DEFAULT '', " +
      "invitees TEXT DEFAULT '', call_state TEXT, call_end_reason TEXT, is_active_call INTEGER DEFAULT 0, " +
      "can_be_active_call INTEGER DEFAULT 0, active_participants TEXT DEFAULT '', call_group_id TEXT, caller TEXT, " +
      "caller_name TEXT, caller_title TEXT)"
  }
}
