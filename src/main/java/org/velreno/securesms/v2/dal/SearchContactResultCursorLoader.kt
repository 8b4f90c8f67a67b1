/*
 * Runs a recipient contact query for the search text on the IO dispatcher and copies each row's
 * display name and recipient ids into AccountInfo objects. It then sorts them by Turkish collation
 * and returns them as an in-memory MatrixCursor with five columns.
 */
package org.velreno.securesms.v2.dal

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.velreno.securesms.database.DatabaseFactory
import org.whispersystems.signalservice.internal.push.AccountInfo
import java.text.Collator
import java.util.Locale

class SearchContactResultCursorLoader(private val context: Context, private val searchText: String) {


    suspend fun getCursor(): Cursor {
        return withContext(Dispatchers.IO) {
            val cursor = DatabaseFactory.getRecipientDatabase(context).getQueryRecipientContacts(searchText)
            val contacts = mutableListOf<AccountInfo>()
            val matrixCursor = MatrixCursor(arrayOf("name", "number", "number_type", "label", "contact_type"))

            // A null cursor from the query yields an empty result cursor rather than an error.
            while (cursor != null && cursor.moveToNext()) {
                var name = cursor.getString(cursor.getColumnIndexOrThrow("system_display_name"))
                var number = cursor.getString(cursor.getColumnIndexOrThrow("recipient_ids"))
                val accountInfo= AccountInfo()
                accountInfo.name= name;
                accountInfo.number= number
                contacts.add(accountInfo)
            }

            cursor?.close()
            // Turkish collation puts, for example, "Çağrı" between "Cem" and "Deniz"; plain string
            // comparison would put it after every unaccented letter.
            contacts.sortWith { contactName1, contactName2 ->
                Collator.getInstance(Locale("tr", "TR")).compare(contactName1.name, contactName2.name)
            }

            for (contact in contacts) {
                // number_type, label and contact_type hold the same constants on every row, so
                // only name and number vary.
                matrixCursor.addRow(arrayOf(
                    contact.name,
                    contact.number,
                    0,
                    "TextSecure",
                    1
                ))
            }
            return@withContext matrixCursor
        }
    }
}
