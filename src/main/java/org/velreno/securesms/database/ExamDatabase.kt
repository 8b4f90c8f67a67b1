/*
 * Keeps exams and their submissions in two tables keyed by exam uuid, and links each exam to the
 * mms row that carries it by writing the uuid into that row's exam_uuid column. Writers either
 * insert-or-replace whole rows or change single columns by uuid through the private update helper.
 * Readers turn rows back into ExamModel and ExamSubmissionModel, through readExam or through
 * column reads written out in place. setExam and the backup entry points take an optional
 * database, so they can write through one the caller already has open; the other methods use the
 * helper's database.
 */
package org.velreno.securesms.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import net.sqlcipher.database.SQLiteDatabase
import org.velreno.securesms.database.helpers.SQLCipherOpenHelper
import org.velreno.securesms.exam.ExamModel
import org.velreno.securesms.exam.ExamSubmissionModel

/**
 * Stores exams sent in groups and channels (exams table, one row per exam uuid, tied to the mms
 * row that carries it) and the answers submitted to them (exam_submissions, one per submitter).
 */
class ExamDatabase(context: Context, databaseHelper: SQLCipherOpenHelper) : Database(context, databaseHelper) {

  /**
   * Stores a newly received or created exam with empty local_answers and submitted false. Because
   * the insert replaces on uuid, calling this again for a stored exam also wipes the answers kept
   * locally and the submitted flag.
   */
  fun setExam(
    database: SQLiteDatabase?,
    messageId: Long,
    uuid: String,
    address: String,
    isChannel: Boolean,
    content: String,
    dueDate: Long?,
    status: Int,
    timestamp: Long,
    isCreator: Boolean,
    version: Int
  ): Long = setExamFromBackup(database, messageId, uuid, address, isChannel, content, dueDate, status, timestamp, isCreator,
                              "", false, version)

  /** Stores the exam and marks its message as carrying it. */
  fun setExamFromBackup(
    database: SQLiteDatabase?,
    messageId: Long,
    uuid: String,
    address: String,
    isChannel: Boolean,
    content: String,
    dueDate: Long?,
    status: Int,
    timestamp: Long,
    isCreator: Boolean,
    localAnswers: String,
    submitted: Boolean,
    version: Int
  ): Long {
    // A null database means the helper's writable one. A caller that already holds a database
    // passes it, so both writes below go through that same handle.
    val db = database ?: databaseHelper.writableDatabase
    val values = ContentValues().apply {
      put("exam_mms_id", messageId)
      put("uuid", uuid)
      put("address", address)
      put("is_channel", if (isChannel) 1 else 0)
      put("content", content)
      put("due_date", dueDate)
      put("status", status)
      put("timestamp", timestamp)
      put("is_creator", if (isCreator) 1 else 0)
      put("local_answers", localAnswers)
      put("submitted", if (submitted) 1 else 0)
      put("version", version)
    }
    // uuid is UNIQUE, so CONFLICT_REPLACE deletes any earlier row for the same exam and inserts
    // this one in its place; the returned value is the row id of the inserted row.
    val rowId = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)

    // Writes the uuid into the carrying mms row so the message can find its exam. If no mms row
    // has messageId, this update changes nothing and the exam row stays stored.
    val message = ContentValues().apply { put("exam_uuid", uuid) }
    db.update(MmsDatabase.TABLE_NAME, message, "_id = ?", arrayOf(messageId.toString()))
    return rowId
  }

  /**
   * Restores one submission from a backup. The table's UNIQUE (exam_uuid, submitter_address) means
   * a second row for the same submitter replaces the first.
   */
  fun setSubmissionFromBackup(database: SQLiteDatabase?, uuid: String, submitterAddress: String, answers: String, submitTimestamp: Long) {
    val db = database ?: databaseHelper.writableDatabase
    db.insertWithOnConflict(SUBMISSIONS_TABLE, null, submissionValues(ExamSubmissionModel(uuid, submitterAddress, answers, submitTimestamp)),
                            SQLiteDatabase.CONFLICT_REPLACE)
  }

  /**
   * Same replace rule as the backup path, but written on the helper's writable database.
   */
  fun insertOrReplaceSubmission(submission: ExamSubmissionModel) {
    databaseHelper.writableDatabase.insertWithOnConflict(SUBMISSIONS_TABLE, null, submissionValues(submission), SQLiteDatabase.CONFLICT_REPLACE)
  }

  /**
   * Column values shared by both submission writers; the table's own _id is left for SQLite to
   * assign.
   */
  private fun submissionValues(submission: ExamSubmissionModel) = ContentValues().apply {
    put("exam_uuid", submission.examUuid)
    put("submitter_address", submission.submitterAddress)
    put("answers", submission.answers)
    put("submit_timestamp", submission.submitTimestamp)
  }

  /**
   * uuid is UNIQUE, so at most one row matches; the result is null when the exam is not stored.
   */
  fun getExam(uuid: String): ExamModel? {
    databaseHelper.readableDatabase.rawQuery("SELECT * FROM $TABLE_NAME WHERE uuid = ?", arrayOf(uuid)).use { cursor ->
      return if (cursor != null && cursor.moveToFirst()) readExam(cursor) else null
    }
  }

  /** The exams of the address sent at or after the timestamp. */
  fun getExamForSpecificTimeRange(timestamp: Long, address: String): List<ExamModel> {
    val exams = mutableListOf<ExamModel>()
    // The bound is inclusive and results come oldest first. The (address, timestamp) index can
    // serve both the address filter and the order.
    databaseHelper.readableDatabase.rawQuery("SELECT * FROM $TABLE_NAME WHERE timestamp >= ? AND address = ? ORDER BY timestamp ASC",
                                             arrayOf(timestamp.toString(), address)).use { cursor ->
      while (cursor != null && cursor.moveToNext()) exams.add(readExam(cursor))
    }
    return exams
  }

  fun getSubmissions(uuid: String): List<ExamSubmissionModel> {
    val submissions = mutableListOf<ExamSubmissionModel>()
    // Oldest submission comes first; a null answers column is read as an empty string.
    databaseHelper.readableDatabase.rawQuery("SELECT * FROM $SUBMISSIONS_TABLE WHERE exam_uuid = ? ORDER BY submit_timestamp ASC",
                                             arrayOf(uuid)).use { cursor ->
      while (cursor != null && cursor.moveToNext()) {
        submissions.add(
          ExamSubmissionModel(
            cursor.getString(cursor.getColumnIndexOrThrow("exam_uuid")),
            cursor.getString(cursor.getColumnIndexOrThrow("submitter_address")),
            cursor.getString(cursor.getColumnIndexOrThrow("answers")) ?: "",
            cursor.getLong(cursor.getColumnIndexOrThrow("submit_timestamp"))
          )
        )
      }
    }
    return submissions
  }

  /**
   * Each of these column changes goes through update by uuid, so an unknown uuid changes no row
   * and raises no error.
   */
  fun markSubmitted(uuid: String) = update(uuid, ContentValues().apply { put("submitted", 1) })

  fun updateLocalAnswers(uuid: String, localAnswers: String) = update(uuid, ContentValues().apply { put("local_answers", localAnswers) })

  fun updateStatusAndVersion(uuid: String, status: Int, version: Int) =
    update(uuid, ContentValues().apply { put("status", status); put("version", version) })

  /** A null content keeps the stored one. */
  fun updateContentStatusVersion(uuid: String, content: String?, status: Int, version: Int) =
    update(uuid, ContentValues().apply { if (content != null) put("content", content); put("status", status); put("version", version) })

  /**
   * The exam's submissions are deleted first, then the exam row itself, both matched on the same
   * uuid.
   */
  fun deleteExam(uuid: String) {
    val db = databaseHelper.writableDatabase
    db.delete(SUBMISSIONS_TABLE, "exam_uuid = ?", arrayOf(uuid))
    db.delete(TABLE_NAME, "uuid = ?", arrayOf(uuid))
  }

  private fun update(uuid: String, values: ContentValues) {
    databaseHelper.writableDatabase.update(TABLE_NAME, values, "uuid = ?", arrayOf(uuid))
  }

  private fun readExam(cursor: Cursor): ExamModel {
    // due_date is nullable, so it is tested with isNull before getLong; a missing date then stays
    // null instead of being read as a number.
    val dueDate = cursor.getColumnIndexOrThrow("due_date")
    // Boolean columns are stored as 0/1 and read back as "== 1"; null content and null
    // local_answers become empty strings.
    return ExamModel(
      cursor.getString(cursor.getColumnIndexOrThrow("uuid")),
      cursor.getString(cursor.getColumnIndexOrThrow("address")),
      cursor.getInt(cursor.getColumnIndexOrThrow("is_channel")) == 1,
      cursor.getString(cursor.getColumnIndexOrThrow("content")) ?: "",
      if (cursor.isNull(dueDate)) null else cursor.getLong(dueDate),
      cursor.getInt(cursor.getColumnIndexOrThrow("status")),
      cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")),
      cursor.getInt(cursor.getColumnIndexOrThrow("is_creator")) == 1,
      cursor.getString(cursor.getColumnIndexOrThrow("local_answers")) ?: "",
      cursor.getInt(cursor.getColumnIndexOrThrow("submitted")) == 1,
      cursor.getInt(cursor.getColumnIndexOrThrow("version"))
    )
  }

  companion object {
    private const val TABLE_NAME = "exams"
    private const val SUBMISSIONS_TABLE = "exam_submissions"

    @JvmField
    val CREATE_TABLES = arrayOf(
      "CREATE TABLE exams (_id INTEGER PRIMARY KEY, exam_mms_id INTEGER, uuid TEXT UNIQUE, address TEXT, " +
        "is_channel INTEGER DEFAULT 0, content TEXT, due_date INTEGER, status INTEGER DEFAULT 0, timestamp INTEGER, " +
        "is_creator INTEGER DEFAULT 0, local_answers TEXT, submitted INTEGER DEFAULT 0, version INTEGER DEFAULT 1)",
      "CREATE TABLE exam_submissions (_id INTEGER PRIMARY KEY, exam_uuid TEXT, submitter_address TEXT, answers TEXT, " +
        "submit_timestamp INTEGER, UNIQUE (exam_uuid, submitter_address) ON CONFLICT REPLACE)",
      "CREATE INDEX IF NOT EXISTS exams_address_timestamp_index ON exams (address, timestamp);"
    )
  }
}
