package org.velreno.securesms.v2.dal

import android.database.Cursor
import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.model.ReactionRecordModel

/**
 * Reads the reactions a message row holds. The sms and mms tables keep them in their "reactions"
 * text column as a JSON array of {emoji, author, date_sent, date_received} objects.
 */
object ReactionReader {

    private const val TAG = "ReactionReader"

    @JvmStatic
    fun parseReactions(cursor: Cursor): List<ReactionRecordModel> {
        val index = cursor.getColumnIndex("reactions")
        if (index < 0 || cursor.isNull(index)) return emptyList()
        val raw = cursor.getString(index)
        if (raw.isNullOrEmpty()) return emptyList()
        return try {
            val array = JSONArray(raw)
            (0 until array.length()).map { i ->
                val reaction = array.getJSONObject(i)
                ReactionRecordModel(
                    reaction.getString("emoji"),
                    Address.fromSerialized(reaction.getString("author")),
                    reaction.optLong("date_sent"),
                    reaction.optLong("date_received")
                )
            }
        } catch (e: JSONException) {
            Log.w(TAG, "Unreadable reactions", e)
            emptyList()
        }
    }
}
