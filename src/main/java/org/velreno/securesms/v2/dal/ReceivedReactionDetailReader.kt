/*
 * Turns the reactions on a message cursor into detail models. Each model holds the reacting
 * recipient, the canonical emoji and the date received. The caller moves with `getNext`, reads the
 * current row with `getCurrent`, and then calls `close`. For an MMS row marked as grouped media,
 * the reactions come from every message listed in the grouped-media JSON, not from the row itself.
 */
package org.velreno.securesms.v2.dal

import android.content.Context
import android.database.Cursor
import java.io.Closeable
import java.io.IOException
import org.velreno.securesms.components.emoji.EmojiUtil
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.model.GroupedMedia
import org.velreno.securesms.database.model.ReactionRecordModel
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.v2.reactions.received_reactions.ReceivedReactionDetailModel
import org.whispersystems.signalservice.internal.util.JsonUtil

class ReceivedReactionDetailReader(val context: Context, val cursor: Cursor, val isMms: Boolean) : Closeable {

    /**
     * The cursor starts before its first row, so this must return true before `getCurrent` reads
     * anything.
     */
    fun getNext(): Boolean{
        return cursor.moveToNext()
    }

    fun getCurrent(): List<ReceivedReactionDetailModel> {
        val reactions: MutableList<ReactionRecordModel> = ReactionReader.parseReactions(cursor).toMutableList()

        // Grouped media: collect the reactions of all messages in the group
        if (isMms && isGroupedMedia(cursor)) {
            val messageId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            val json =  DatabaseFactory.getGroupedMediaDatabase(context).getGroupedMediaContent(messageId)
            // If the JSON fails to parse, the exception is printed and the row's own parsed
            // reactions are kept.
            try {
                val gm = JsonUtil.fromJson(json, GroupedMedia::class.java)
                val messageRecords = DatabaseFactory.getMmsDatabase(context).getMessageRecords(gm.mmsIDs).toMutableList()
                reactions.clear()
                messageRecords.forEach{
                    reactions.addAll(it.reactions)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return if (reactions.isEmpty()){
            emptyList()
        }else{
            // Each reaction gives one model, in list order. `Recipient.from` is called with `true`
            // for every author. Different emoji variants map to one canonical form.
            reactions.map { reaction ->
                val recipient: Recipient = Recipient.from(context, reaction.author, true)
                ReceivedReactionDetailModel(
                    recipient,
                    EmojiUtil.getCanonicalRepresentation(reaction.emoji),
                    reaction.dateReceived
                )
            }
        }

    }

    /**
     * Both 1 and 2 in the "grouped_media" column count as grouped; any other value gives false.
     */
    fun isGroupedMedia(cursor: Cursor): Boolean {
        val value = cursor.getInt(cursor.getColumnIndexOrThrow("grouped_media"))
        return value == 2 || value == 1
    }
    override fun close() {
        cursor.close()
    }
}
