/*
 * Returns, on the IO dispatcher, a cursor over the message with `messageId`. It reads the MMS
 * database when `isMms` is set and the SMS database otherwise. The caller must close the cursor.
 */
package org.velreno.securesms.v2.dal

import android.content.Context
import android.database.Cursor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.velreno.securesms.database.DatabaseFactory

class ReactionsCursorLoader(
    val context: Context,
    val messageId: Long,
    val isMms: Boolean
) {

    suspend fun getCursor(): Cursor = withContext(Dispatchers.IO) {

        if (isMms){
            DatabaseFactory.getMmsDatabase(context.applicationContext)
                .getMessage(messageId)
        }else {
            DatabaseFactory.getSmsDatabase(context.applicationContext)
                .getMessageCursor(messageId)
        }

    }
}
