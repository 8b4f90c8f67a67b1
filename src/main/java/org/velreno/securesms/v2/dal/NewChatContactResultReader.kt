package org.velreno.securesms.v2.dal

import android.content.Context
import android.database.Cursor
import java.io.Closeable
import org.velreno.securesms.database.Address
import org.velreno.securesms.recipients.Recipient

/**
 * Reads the rows of the new chat cursors (contacts, groups, bots) as recipients, by their "number"
 * column, which holds the address or the group id. Closing this reader closes the cursor it wraps.
 */
class NewChatContactResultReader(val context: Context, val cursor: Cursor) : Closeable {

    val next: Boolean
        get() = cursor.moveToNext()

    val current: Recipient
        get() = Recipient.from(context, Address.fromSerialized(cursor.getString(cursor.getColumnIndexOrThrow("number"))), false)

    override fun close() {
        cursor.close()
    }
}

typealias NewChatGroupResultReader = NewChatContactResultReader

typealias NewChatBotResultReader = NewChatContactResultReader
