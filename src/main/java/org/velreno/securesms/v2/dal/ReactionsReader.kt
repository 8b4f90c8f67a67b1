/*
 * Reads reaction emojis from a message cursor one row at a time. The caller calls `getNext` to
 * move to a row, then `getCurrent` to get that row's emojis, and `close` when done. For an MMS row
 * marked as grouped media, the row's own reactions are replaced by those of every message listed
 * in the group's stored JSON.
 */
package org.velreno.securesms.v2.dal

import android.content.Context
import android.database.Cursor
import java.io.Closeable
import java.io.IOException
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.model.GroupedMedia
import org.velreno.securesms.database.model.ReactionRecordModel
import org.whispersystems.signalservice.internal.util.JsonUtil

class ReactionsReader(val context: Context, val cursor: Cursor, val isMms: Boolean) : Closeable {

    /**
     * The cursor starts before its first row, so this must return true before `getCurrent` is
     * called.
     */
    fun getNext(): Boolean{
        return cursor.moveToNext()
    }

    fun getCurrent(): List<String> {
        val reactions: MutableList<ReactionRecordModel> = ReactionReader.parseReactions(cursor).toMutableList()

        // Grouped media: collect the reactions of all messages in the group
        if (isMms && isGroupedMedia(cursor)) {
            val messageId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            val json =  DatabaseFactory.getGroupedMediaDatabase(context).getGroupedMediaContent(messageId)
            // If `fromJson` throws, `clear` is never reached, and the current row's own reactions
            // are returned.
            try {
                val gm = JsonUtil.fromJson(json, GroupedMedia::class.java)
                 val messageRecords = DatabaseFactory.getMmsDatabase(context).getMessageRecords(gm.mmsIDs).toMutableList()
                reactions.clear()
                messageRecords.forEach{ messageRecord ->
                    reactions.addAll(messageRecord.reactions)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // There is one emoji per reaction, so an emoji used by several people appears that many
        // times.
        return if (reactions.isEmpty()){
            emptyList()
        }else{
            reactions.map { reaction ->
                 reaction.emoji
            }
        }

    }

    fun isGroupedMedia(cursor: Cursor): Boolean {
        val value = cursor.getInt(cursor.getColumnIndexOrThrow("grouped_media"))
        // Only the values 1 and 2 count as grouped media; any other value gives false.
        return value == 2 || value == 1
    }
    override fun close() {
        cursor.close()
    }
}
