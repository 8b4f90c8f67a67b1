/*
 * Keeps messages scheduled for later sending in the scheduled_message table, read back per
 * destination and changed or removed by uuid. insertScheduledMessage writes a whole record,
 * rescheduleMessage moves only its time, and the delete methods remove one record or all of them.
 */
package org.velreno.securesms.database

import android.content.ContentValues
import android.content.Context
import net.sqlcipher.database.SQLiteDatabase
import org.velreno.securesms.database.helpers.SQLCipherOpenHelper
import org.velreno.securesms.database.model.ScheduleMessageRecord

class ScheduledMessageTable(context: Context?, databaseHelper: SQLCipherOpenHelper?) :
  Database(context, databaseHelper) {
  fun insertScheduledMessage(scheduleMessageRecord: ScheduleMessageRecord) {
    val row = ContentValues().apply {
      put("uuid", scheduleMessageRecord.uuid)
      put("destination", scheduleMessageRecord.destination)
      put("body", scheduleMessageRecord.body)
      put("scheduled_time", scheduleMessageRecord.scheduledTime)
    }
    val db = databaseHelper.writableDatabase
    // CONFLICT_REPLACE turns an insert that breaks a unique constraint into a replacement of the
    // existing row instead of a failure.
    db.insertWithOnConflict(
      "scheduled_message",
      null,
      row,
      SQLiteDatabase.CONFLICT_REPLACE
    )
  }
  
  fun getScheduledMessages(destination: String): List<ScheduleMessageRecord> {
    val db = databaseHelper.readableDatabase
    val cursor = db.rawQuery(
      "SELECT * FROM scheduled_message WHERE destination = ?",
      arrayOf(destination)
    )
    val list = mutableListOf<ScheduleMessageRecord>()
    cursor.use {
      while (cursor != null && cursor.moveToNext()) {
        val i = it.getColumnIndexOrThrow("uuid")
        val uuid = it.getString(i)
        val ip = it.getColumnIndexOrThrow("body")
        val body = it.getString(ip)
        val ic = it.getColumnIndexOrThrow("scheduled_time")
        val scheduledTime = it.getLong(ic)
        // destination is taken from the argument, not the row; a null uuid or body throws
        // NullPointerException.
        list.add(ScheduleMessageRecord(uuid!!, destination, body!!, scheduledTime))
      }
    }
    return list
  }
  
  fun deleteScheduledMessage(uuid: String) {
    val db = databaseHelper.writableDatabase
    db.delete("scheduled_message", "uuid = ?", arrayOf(uuid))
  }
  
  /**
   * Changes only scheduled_time; an unknown uuid updates nothing.
   */
  fun rescheduleMessage(uuid: String, rescheduledTime: Long) {
    val db = databaseHelper.writableDatabase
    val row = ContentValues()
    row.put("scheduled_time", rescheduledTime)
    db.update(
      "scheduled_message",
      row,
      "uuid = ?",
      arrayOf(uuid)
    )
  }
  
  fun deleteAllScheduledMessage() {
    val db = databaseHelper.writableDatabase
    // A null where clause deletes every row.
    db.delete("scheduled_message", null, null)
  }
  
  fun getScheduledMessageSize(): Int {
    val db = databaseHelper.readableDatabase
    val cursor = db.rawQuery("SELECT COUNT(*) FROM scheduled_message", null)
    cursor.use {
      // COUNT(*) returns one row even for an empty table, giving 0; the trailing return covers a
      // cursor with no row.
      if (it.moveToFirst()) return it.getInt(0)
    }
    return 0;
  }
  
  companion object {
    @JvmField
    val CREATE_INDEXES = arrayOf(
      "CREATE INDEX IF NOT EXISTS schedules_uuid_index ON scheduled_message (uuid);",
      "CREATE INDEX IF NOT EXISTS schedules_destination_index ON scheduled_message (scheduled_time);"
    )
  }
}
