/*
 * Builds a cursor of groups for a new chat from the groups that match `searchText`. The query runs
 * on the IO dispatcher. Each group's title and id are read into an `AccountInfo`. The list is
 * sorted by title and copied into a new `MatrixCursor` with the same five columns as the contact
 * loader. No row is skipped, the source cursor is closed here, and the caller owns the result.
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
import org.whispersystems.signalservice.internal.push.AccountInfo

class NewChatGroupCursorLoader(val context: Context, val searchText: String) {

    suspend fun getCursor(): Cursor  = withContext(Dispatchers.IO) {

        val groupsQueryCursor = DatabaseFactory.getGroupDatabase(context)
            .getQueryGroups(searchText)

        val mergeCursor = MatrixCursor(arrayOf("name", "number", "number_type", "label", "contact_type"))

        val accountInfoList: MutableList<AccountInfo> = ArrayList()
        // A null query cursor makes this false at once, giving an empty result.
        while (groupsQueryCursor?.moveToNext() == true) {
                     val account = AccountInfo()
                    account.name = groupsQueryCursor.getString(
                        groupsQueryCursor.getColumnIndexOrThrow("title")
                    )
                    // The group id goes into the "number" column, so groups and contacts share one
                    // row layout.
                    account.number = groupsQueryCursor.getString(
                        groupsQueryCursor.getColumnIndexOrThrow("group_id")
                    )
                    accountInfoList.add(account)
        }
        groupsQueryCursor?.close()
        // Titles are ordered with a Turkish-locale collator, the same as contact names.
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
        mergeCursor

    }
}
