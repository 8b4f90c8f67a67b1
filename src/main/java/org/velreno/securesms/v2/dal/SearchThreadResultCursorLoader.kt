/*
 * Finds contact numbers that match the search text and turns each one into an Address. It returns
 * the thread database's conversation list filtered to those addresses, all on the IO dispatcher.
 */
package org.velreno.securesms.v2.dal

import android.content.Context
import android.database.Cursor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.velreno.securesms.contacts.ContactAccessor
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory

class SearchThreadResultCursorLoader(private val context: Context, private val searchText: String) {

    suspend fun getCursor(): Cursor? {
        return withContext(Dispatchers.IO) {
            // The !! makes a null number list throw instead of producing an empty cursor.
            val addresses = ContactAccessor.getInstance()
                .getNumbersForThreadSearchFilter(context, searchText)!!
                    .map { numbers -> Address.fromExternal(context, numbers) }
            return@withContext DatabaseFactory.getThreadDatabase(context)
                .getFilteredConversationList(addresses)
        }
    }
}
