/*
 * Loads up to 100 call records from the call table on the IO dispatcher and returns them as a
 * Cursor; callers suspend until the query finishes.
 */
package org.velreno.securesms.v2.dal

import android.content.Context
import android.database.Cursor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.velreno.securesms.database.DatabaseFactory

class CallLogListCursorLoader(val context: Context) {

    suspend fun getCursor(): Cursor? {
        return withContext(Dispatchers.IO) {
            DatabaseFactory.getCallTable(context).getCallRecords(100)
        }
    }

    companion object
}
