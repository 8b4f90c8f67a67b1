package org.velreno.securesms.v2.dal

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.velreno.securesms.database.DatabaseFactory

/**
 * Builds a cursor of the stored bots whose name or address holds searchText, ordered by name with
 * Turkish collation, in the columns of the contact loader.
 */
class NewChatBotResultCursorLoader(val context: Context, val searchText: String) {

    suspend fun getCursor(): Cursor = withContext(Dispatchers.IO) {
        val bots = mutableListOf<Pair<String?, String>>()
        DatabaseFactory.getRecipientDatabase(context).getQueryBots(searchText)?.use { cursor ->
            while (cursor.moveToNext()) {
                bots.add(Pair(cursor.getString(cursor.getColumnIndexOrThrow("system_display_name")),
                              cursor.getString(cursor.getColumnIndexOrThrow("recipient_ids"))))
            }
        }

        val collator = Collator.getInstance(Locale("tr", "TR"))
        bots.sortWith { b1, b2 -> collator.compare(b1.first ?: b1.second, b2.first ?: b2.second) }

        val cursor = MatrixCursor(arrayOf("name", "number", "number_type", "label", "contact_type"))
        bots.forEach { cursor.addRow(arrayOf<Any?>(it.first, it.second, 0, "TextSecure", 1)) }
        cursor
    }
}
