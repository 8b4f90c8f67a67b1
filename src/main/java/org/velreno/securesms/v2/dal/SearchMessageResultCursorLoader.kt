/*
 * Passes the search text and optional thread id to the search database's message query on the IO
 * dispatcher and returns that cursor unchanged, with a null thread id passed through as is.
 */
package org.velreno.securesms.v2.dal

import android.content.Context
import android.database.Cursor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.velreno.securesms.database.DatabaseFactory

class SearchMessageResultCursorLoader(
    private val context: Context,
    private val searchText: String,
    private val threadID: Long? = null
) {
    suspend fun getCursor(): Cursor {
        return withContext(Dispatchers.IO) {
            DatabaseFactory.getSearchDatabase(context)
                .queryMessages(searchText, threadID)
        }
    }
}
