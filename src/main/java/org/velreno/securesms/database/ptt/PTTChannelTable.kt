/*
 * Stores channel rows in the "ptt" table and maps them to PTTChannelRecord objects. The readers
 * turn the 0/1 integer columns into booleans and split the ", "-joined member and admin strings
 * into lists, while the writers take those strings already joined. Most updates start a
 * transaction through DatabaseTransactionController and end it in a finally block.
 * createPTTChannel calls isUnknownChannel first, so an id that is already stored is not inserted
 * again. CREATE_INDEXES lists indexes on the two columns that the lookups and the ordering here
 * depend on.
 */
package org.velreno.securesms.database.ptt

import android.content.ContentValues
import android.content.Context
import androidx.core.content.contentValuesOf
import org.velreno.securesms.database.Database
import org.velreno.securesms.database.helpers.SQLCipherOpenHelper
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.DatabaseTransactionController

class PTTChannelTable(context: Context?, helper: SQLCipherOpenHelper?) : Database(context, helper) {

    /**
     * Returns every channel with the most recently active first, because the query sorts on
     * last_active_timestamp DESC. An empty table or a null cursor gives an empty list.
     */
    fun getPTTChannels(): MutableList<PTTChannelRecord> {
       val pttChannels = mutableListOf<PTTChannelRecord>()
       val cursor = databaseHelper.readableDatabase.query("ptt",null,null,null,null,null,"last_active_timestamp DESC")
       cursor?.use{
         while (cursor.moveToNext()){
           val channelId = cursor.getString(cursor.getColumnIndexOrThrow("channel_id"))
           val title = cursor.getString(cursor.getColumnIndexOrThrow("title"))
           val key = cursor.getString(cursor.getColumnIndexOrThrow("key"))
           val lastActiveTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_active_timestamp"))
           // The flag columns hold integers: only 1 maps to true, and any other value maps to
           // false.
           val isMuted = cursor.getLong(cursor.getColumnIndexOrThrow("is_muted")) == 1L
           val isActive = cursor.getLong(cursor.getColumnIndexOrThrow("is_active")) == 1L
           // Members and admins are stored as ", "-separated strings
           val membersString = cursor.getString(cursor.getColumnIndexOrThrow("ptt_channel_members"))
           // A null column gives a null list, not an empty one. Otherwise the string is split on
           // ", " and each part is trimmed, so "a,  b" becomes ["a", "b"].
           val membersList = if (membersString != null) {
             mutableListOf<String>().apply {
               membersString.split(", ").forEach { member -> add(member.trim()) }
             }
           } else {
             null
           }
           // Admins are parsed the same way as members.
           val adminString = cursor.getString(cursor.getColumnIndexOrThrow("ptt_channel_admins"))
           val adminList = if (adminString != null) {
             mutableListOf<String>().apply {
               adminString.split(", ").forEach { member -> add(member.trim()) }
             }
           } else {
             null
           }
           val isPinned = cursor.getLong(cursor.getColumnIndexOrThrow("is_pinned")) == 1L
           // This passes isPinned, so the record keeps the pin state that was read from the row.
           pttChannels.add(PTTChannelRecord(channelId,title,key,lastActiveTime,isMuted,isActive, membersList,adminList,isPinned))
        }
      }
      return pttChannels
    }

    /**
     * Reads only the channel_id column and returns the ids in whatever order the query yields
     * them, since no sort is given.
     */
    fun getAllPTTChannels(): MutableList<String> {
        val projection = arrayOf("channel_id")
        val cursor = databaseHelper.readableDatabase.query("ptt",projection,null,null,null,null,null)
        val pttChannels = mutableListOf<String>()
        cursor?.use {
            while (cursor.moveToNext()){
              val channelId = cursor.getString(cursor.getColumnIndexOrThrow("channel_id"))
              pttChannels.add(channelId)
            }
        }
        return pttChannels
    }

    /**
     * Looks up one channel by id through a bound selection argument. It returns null when no row
     * matches or when no cursor comes back.
     */
    fun getPTTChannel(channelId:String): PTTChannelRecord? {
      val projection:Array<String>? = null
      val selection = "channel_id = ?"
      val selectionArgs = arrayOf(channelId)
      val sortOrder: String? = null
      val cursor = databaseHelper.readableDatabase.query("ptt",projection,selection,selectionArgs,null,null,sortOrder)
      cursor?.use {
        // The return inside the body means only the first matching row is ever read, so this loop
        // runs at most once.
        while (cursor.moveToFirst()){
          val channelId = cursor.getString(cursor.getColumnIndexOrThrow("channel_id"))
          val title = cursor.getString(cursor.getColumnIndexOrThrow("title"))
          val key = cursor.getString(cursor.getColumnIndexOrThrow("key"))
          val lastActiveTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_active_timestamp"))
          val isMuted = cursor.getLong(cursor.getColumnIndexOrThrow("is_muted")) == 1L
          val isActive = cursor.getLong(cursor.getColumnIndexOrThrow("is_active")) == 1L
          val membersString = cursor.getString(cursor.getColumnIndexOrThrow("ptt_channel_members"))
          // Here an empty stored string also gives null, just as a missing one does.
          val membersList = if (membersString != null && membersString.length > 0) {
            mutableListOf<String>().apply {
              membersString.split(", ").forEach { member -> add(member.trim())}
            }
          } else {
            null
          }
          val adminString = cursor.getString(cursor.getColumnIndexOrThrow("ptt_channel_admins"))
          val adminList = if (adminString != null && adminString.length > 0) {
            mutableListOf<String>().apply {
              adminString.split(", ").forEach { member -> add(member.trim()) }
            }
          } else {
            null
          }
          // isPinned is not passed, so the returned record always has isPinned false, whatever the
          // row holds.
          return PTTChannelRecord(channelId,title,key,lastActiveTime,isMuted,isActive,membersList,adminList)
        }
      }
      return null
    }

    /**
     * Returns the key column of the first matching row. It returns null when the id is not found
     * or when no cursor comes back.
     */
    fun getPTTChannelKey(channelId: String): String? {
      val projection:Array<String>? = null
      val selection = "channel_id = ?"
      val selectionArgs = arrayOf(channelId)
      val sortOrder: String? = null
      val cursor = databaseHelper.readableDatabase.query("ptt",projection,selection,selectionArgs,null,null,sortOrder)
      cursor?.use {
        if(cursor.moveToFirst()){
          return cursor.getString(cursor.getColumnIndexOrThrow("key"))
        }else{
          return null
        }
      }
      return null
   }

    /**
     * Inserts a row only when isUnknownChannel reports the id as absent, so a second call for an
     * existing channel changes nothing. last_active_timestamp is set to the current time.
     */
    fun createPTTChannel(
            channelId: String,
            title: String,
            key: String,
            membersList: String?,
            adminsList: String?,
    ) {
     var db = databaseHelper.writableDatabase
     var transactionStarted = false
     try {
       if (isUnknownChannel(channelId)) {
          // The db returned here is the one the finally block commits. transactionStarted stops
          // the finally block from ending a transaction that was never begun when the channel
          // already exists.
          db = DatabaseTransactionController.setBeginTransaction(db)
          transactionStarted = true
         val values = contentValuesOf(
                 "channel_id" to channelId,
                 "title" to title,
                 "key" to key,
                 "last_active_timestamp" to System.currentTimeMillis(),
                 "ptt_channel_members" to membersList,
                 "ptt_channel_admins" to adminsList
         )
         databaseHelper.writableDatabase.insertWithOnConflict("ptt", null, values, 5)
       }
     } catch (ex: Exception) {
       // Failures are logged and not rethrown, so the caller gets no sign that the insert did not
       // take place.
       Log.e("PTTChannelTable",ex)
     } finally {
       if (transactionStarted) {
         db.setTransactionSuccessful()
         db.endTransaction()
       }
     }

    }

    /**
     * Sets a new title on the matching row. An unknown id updates no rows, and this is not
     * reported to the caller.
     */
    fun updateChannelTitle(title: String, channelId: String) {
    var db = databaseHelper.writableDatabase
     try {
       db = DatabaseTransactionController.setBeginTransaction(db)
       val values = ContentValues().apply {
         put("title",title)
       }
       db.update("ptt",values,"channel_id = ?",arrayOf(channelId))
     } catch (ex:Exception) {
      Log.w("PTTChannelTable",ex)
     } finally {
      // This runs whether or not the update threw, and it always marks the transaction successful
      // before ending it.
      db.setTransactionSuccessful()
      db.endTransaction()
     }
    }

    /**
     * Unlike the other updates, this one writes straight to the writable database without a
     * transaction. The flag is stored as 1 or 0 to match how the readers decode it.
     */
    fun updateChannelMuteState(isMuted: Boolean,channelId: String) {
      try {
        var value = if(isMuted) 1 else 0
        val values = contentValuesOf("is_muted" to value)
        databaseHelper.writableDatabase.update("ptt",values,"channel_id = ?", arrayOf(channelId))
      } catch (ex:Exception) {
        Log.w("PTTChannelTable",ex)
      }
    }

    /**
     * Stores the pin flag as 1 or 0, which getPTTChannels reads back into isPinned.
     */
    fun updateChannelPinStatus(channelId: String, isPinned: Boolean) {
      var db = databaseHelper.writableDatabase
      try {
        db = DatabaseTransactionController.setBeginTransaction(db)
        val values = ContentValues().apply {
          put("is_pinned", if (isPinned) 1L else 0L)
        }
        db.update("ptt", values, "channel_id = ?", arrayOf(channelId))
      } catch (ex: Exception) {
        Log.w("PTTChannelTable", ex)
      } finally {
        db.setTransactionSuccessful()
        db.endTransaction()
      }
    }


    /**
     * Removes the channel row. There is no try block, so any database exception reaches the
     * caller.
     */
    fun deletePTTChannel(channelId: String) {
      val db = databaseHelper.writableDatabase
      val selection = "channel_id = ?"
      val selectionArgs = arrayOf(channelId)
      db.delete("ptt", selection, selectionArgs)
    }

    /**
     * Replaces the member and admin strings together. A null argument stores NULL, which the
     * readers turn into a null list.
     */
    fun updateAllParticipants(channelId: String,participants: String?,admins: String?) {
      var db = databaseHelper.writableDatabase
      try {
        db = DatabaseTransactionController.setBeginTransaction(db)
        val values = contentValuesOf(
                "ptt_channel_members" to participants,
                "ptt_channel_admins" to admins
        )
        val whereClause = "channel_id = ?"
        val whereArgs = arrayOf(channelId)
        db.update("ptt",values,whereClause, whereArgs)
      } catch (ex:Exception) {
        Log.w("PTTChannelTable", ex)
      } finally {
        db.setTransactionSuccessful()
        db.endTransaction()
      }
      // Notifies observers after the transaction has ended, and also when the update failed and
      // was only logged.
      ApplicationDependencies.getDatabaseObserver().notifyPTTChannels()
    }

    /**
     * Sets the title, members and admins in a single update.
     */
    fun updatePTTChannel(channelId: String, title: String, participants: String?, admins: String?) {
      var db = databaseHelper.writableDatabase
      try {
        db = DatabaseTransactionController.setBeginTransaction(db)
        val values = contentValuesOf(
        "title" to title,
        "ptt_channel_members" to participants,
        "ptt_channel_admins" to admins
        )
        val whereClause = "channel_id = ?"
        val whereArgs = arrayOf(channelId)
        db.update("ptt",values,whereClause, whereArgs)
        // Returning from inside try still runs the finally block, so the transaction is always
        // ended.
        return
      } catch (ex:Exception) {
        Log.w("PTTChannelTable", ex)
      } finally {
        db.setTransactionSuccessful()
        db.endTransaction()
      }
    }

    /**
     * Stamps the channel with the current time, which moves it to the front of the order
     * getPTTChannels returns.
     */
    fun updateLastActiveTimestamp(channelId:String) {
     var db = databaseHelper.writableDatabase
     try {
       db = DatabaseTransactionController.setBeginTransaction(db)
       val values = ContentValues()
       values.put("last_active_timestamp",System.currentTimeMillis())
       db.update("ptt",values,"channel_id = ?", arrayOf(channelId))
     } catch (ex:Exception) {
      Log.w("PTTChannelTable",ex)
     } finally {
       db.setTransactionSuccessful()
       db.endTransaction()
     }
   }

   /**
    * A null where clause deletes every row in the table.
    */
   fun deleteAllPTTChannels() {
     val db = databaseHelper.writableDatabase
     db.delete("ptt",null,null)
   }

    /**
     * Returns true when no row has this channel_id, and also when the query returns no cursor.
     */
    fun isUnknownChannel(channelId:String):Boolean {
     val projection = arrayOf("channel_id")
      val selection = "channel_id = ?"
      val selectionArgs = arrayOf(channelId)
      val cursor = databaseHelper.readableDatabase.query("ptt",
              projection,
              selection,
              selectionArgs,
              null,
              null,
              null)
      cursor?.use {
       // Only presence matters here: the projection is just channel_id, and the first moveToNext
       // shows whether any row matched.
       return cursor.moveToNext() == false
      }
      return true
    }

    companion object {

        @JvmField
        val CREATE_INDEXES =
                arrayOf("CREATE INDEX IF NOT EXISTS ptt_channel_id_index ON ptt (channel_id);","CREATE INDEX IF NOT EXISTS ptt_last_active_timestamp_index ON ptt (last_active_timestamp);"
                )
    }
}
