/*
 * Builds a cursor of contacts for a new chat from the recipient contacts that match `searchText`.
 * The query runs on the IO dispatcher. Rows are read into `AccountInfo` objects, and the row whose
 * id equals the local number is left out. The rest are sorted by display name and copied into a
 * new `MatrixCursor`. The source cursor is closed here, and the caller owns the returned one.
 */
package org.velreno.securesms.v2.dal

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.signalservice.internal.push.AccountInfo

class NewChatContactCursorLoader(val context: Context, val searchText: String) {

    /**
     * If the query returns null, `?.moveToNext() == true` is false, so the loop never runs and an
     * empty cursor with only the five columns is returned.
     */
    suspend fun getCursor(): Cursor = withContext(Dispatchers.IO) {
            val recipientQueryCursor = DatabaseFactory.getRecipientDatabase(context)
                .getQueryRecipientContacts(searchText)

            // Every row fills these columns in this order: name, id, then the constants 0,
            // "TextSecure" and 1.
            val mergeCursor = MatrixCursor(arrayOf("name", "number", "number_type", "label", "contact_type"))

            val accountInfoList: MutableList<AccountInfo> = ArrayList()
            val localNumber = TextSecurePreferences.getLocalNumber(context)
            while (recipientQueryCursor?.moveToNext() == true) {
                val recipientId =
                    recipientQueryCursor.getString(recipientQueryCursor.getColumnIndexOrThrow("recipient_ids"))
                // Skip the local account itself
                if (localNumber != recipientId) {
                    val account = AccountInfo()
                    account.name = recipientQueryCursor.getString(
                        recipientQueryCursor.getColumnIndexOrThrow("system_display_name")
                    )
                    account.number = recipientId
                    accountInfoList.add(account)
                }
            }
            recipientQueryCursor?.close()
            // The Turkish collator sorts by that language's alphabet, so "Çağla" comes before
            // "Deniz". A plain `String` compare would put "Ç" (U+00C7) after every ASCII letter.
            accountInfoList.sortWith { c1: AccountInfo, c2: AccountInfo ->
                val loc: Locale = Locale("tr", "TR")
                val collator: Collator =
                    Collator.getInstance(loc)
                collator.compare(
                    c1.name,
                    c2.name
                )
            }

            accountInfoList.forEach {
                mergeCursor.addRow(
                    arrayOf<Any?>(
                        it.name,
                        it.number,
                        0,
                        "TextSecure",
                        1
                    )
                )
            }
            // This cursor is not closed here, so the caller must close it.
            mergeCursor
    }
}
