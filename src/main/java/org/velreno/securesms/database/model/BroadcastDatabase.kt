/*
 * Stores broadcast lists in the broadcast table. Each row holds a broadcast id, an optional title,
 * a comma-separated member list and the time of its last write. The create, update and
 * removeBroadcast methods each notify the database observer after writing. Reads query the table
 * and pass the cursor to Reader, which turns rows into BroadcastRecord values. Those records
 * convert into list or per-member detail models.
 */
package org.velreno.securesms.database.model

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import java.io.Closeable
import java.util.Collections
import java.util.UUID
import net.sqlcipher.database.SQLiteDatabase
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.Database
import org.velreno.securesms.database.helpers.SQLCipherOpenHelper
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.v2.scenes.broadcast.BroadcastDetailModel
import org.velreno.securesms.v2.scenes.broadcast.BroadcastListModel

class BroadcastDatabase(context: Context, databaseHelper: SQLCipherOpenHelper) :
    Database(context, databaseHelper) {

    fun create(
        database: SQLiteDatabase?,
        broadcastName: String?,
        broadcastId: String?,
        members: List<Address?>,
    ) {
        // Sorts the caller's list in place, so the stored member string is in sorted order; update
        // stores members in the order given.
        Collections.sort(members)
        // Uses the supplied database when one is passed, otherwise the helper's writable database.
        val db = database ?: databaseHelper.writableDatabase
        val contentValues = ContentValues()
        // A null id gets a fresh random UUID string.
        contentValues.put(BROADCAST_ID, broadcastId ?: getRandomBroadcastId())
        contentValues.put(TITLE, broadcastName)
        // Members are joined with ',', the same separator convertToDetailListModel splits on.
        contentValues.put(MEMBERS, Address.toSerializedList(members, ','))
        contentValues.put(TIME_STAMP, System.currentTimeMillis())
        db?.insert(TABLE_NAME, null, contentValues)
        ApplicationDependencies.getDatabaseObserver().notifyBroadcastDatabase()
    }

    fun update(
        database: SQLiteDatabase?,
        broadcastId: String,
        broadcastName: String?,
        members: List<Address?>,
    ) {
        val db = database ?: databaseHelper.writableDatabase
        val contentValues = ContentValues()
        // A null name leaves the stored title unchanged, while members and timestamp are always
        // replaced.
        if (broadcastName != null) {
            contentValues.put(TITLE, broadcastName)
        }
        contentValues.put(MEMBERS, Address.toSerializedList(members, ','))
        contentValues.put(TIME_STAMP, System.currentTimeMillis())
        // Matches rows by broadcast_id; if no row matches, nothing changes and no row is inserted.
        db?.update(
            TABLE_NAME,
            contentValues,
            BROADCAST_ID + " = ?",
            arrayOf(broadcastId)
        )
        ApplicationDependencies.getDatabaseObserver().notifyBroadcastDatabase()
    }

    fun removeBroadcast(broadcastId: String) {
        val db = databaseHelper.writableDatabase
        // Deletes every row with this broadcast id.
        db.delete(TABLE_NAME, BROADCAST_ID + " = ?", arrayOf(broadcastId))
        ApplicationDependencies.getDatabaseObserver().notifyBroadcastDatabase()
    }

    fun getBroadcasts(): List<BroadcastRecord> {
        val db = databaseHelper.readableDatabase
        // Reads all columns of all rows with no ordering given, so list order is whatever the
        // database returns.
        val cursor = db.query(TABLE_NAME, null, null, null, null, null, null)
        val reader = Reader(cursor)
        val broadcastList = reader.all
        cursor.close()
        return broadcastList
    }

    fun getBroadcast(broadcastId: String): BroadcastRecord? {
        val db = databaseHelper.readableDatabase
        val cursor = db.query(
            TABLE_NAME,
            null,
            BROADCAST_ID + " = ?",
            arrayOf(broadcastId),
            null,
            null,
            null
        )
        // Only the first matching row is read; the result stays null when none match.
        var broadcastRecord: BroadcastRecord? = null
        cursor.use {
            broadcastRecord = Reader(cursor).getNext()
        }
        return broadcastRecord
    }

    fun getRandomBroadcastId(): String {
        return UUID.randomUUID().toString()
    }


    /**
     * Row data as read from the table; id is the _id column read as text, and members is the
     * comma-separated serialized list.
     */
    data class BroadcastRecord(
        val id: String,
        val broadcastId: String,
        val title: String?,
        val members: String,
        val timeStamp: Long,
    ) {
        fun convertToListModel(): BroadcastListModel {
            return BroadcastListModel(
                broadcastId, members, title
            )
        }

        /**
         * Yields one detail model per member, each carrying the same broadcast id and title.
         */
        fun convertToDetailListModel(context: Context): List<BroadcastDetailModel> {
            return Address.fromSerializedList(members, ',').map {
                BroadcastDetailModel(
                    broadcastId,
                    Recipient.from(context, it, false),
                    title
                )
            }
        }
    }

    /**
     * Wraps a cursor whose position all and getNext both advance, so reading all after getNext
     * returns only the remaining rows.
     */
    class Reader(val cursor: Cursor?) : Closeable {

        /**
         * Walks from the cursor's present position to the end, skipping rows that fail to parse; a
         * null cursor gives an empty list.
         */
        val all: List<BroadcastRecord>
            get() {
                val results: MutableList<BroadcastRecord> = java.util.ArrayList()
                while (cursor != null && cursor.moveToNext()) {
                    val record = current
                    if (record != null) results.add(record)
                }
                return results
            }


        fun getNext(): BroadcastRecord? {
            return if (cursor?.moveToNext() == true) {
                current
            } else null
        }

        /**
         * Reads the row at the present position without moving; any exception is logged and gives
         * null.
         */
        val current: BroadcastRecord?
            get() {
                try {
                    return cursor?.let { getBroadcastRecord(it) }
                } catch (ex: Exception) {
                    Log.e(TAG, ex)
                    return null
                }
            }

        /**
         * getColumnIndexOrThrow throws when a column is missing, which current catches.
         */
        fun getBroadcastRecord(cursor: Cursor): BroadcastRecord {
            val id = cursor.getString(cursor.getColumnIndexOrThrow(ID))
            val broadcastId = cursor.getString(cursor.getColumnIndexOrThrow(BROADCAST_ID))
            val title = cursor.getString(cursor.getColumnIndexOrThrow(TITLE))
            val members = cursor.getString(cursor.getColumnIndexOrThrow(MEMBERS))
            val timeStamp = cursor.getLong(cursor.getColumnIndexOrThrow(TIME_STAMP))
            return BroadcastRecord(
                id,
                broadcastId,
                title,
                members,
                timeStamp
            )

        }

        override fun close() {
            cursor?.close()
        }
    }


    companion object {
        private const val TAG = "BroadcastDatabase"
        private const val TABLE_NAME = "broadcast"
        private const val ID = "_id"
        private const val BROADCAST_ID = "broadcast_id"
        private const val TITLE = "title"
        private const val MEMBERS = "members"
        private const val TIME_STAMP = "timestamp"

        /**
         * Indexes broadcast_id, the column that update, removeBroadcast and getBroadcast filter
         * on.
         */
        @JvmField
        val CREATE_INDEXES = arrayOf(
            "CREATE INDEX IF NOT EXISTS broadcast_id_index ON $TABLE_NAME ($BROADCAST_ID);"
        )
    }
}
