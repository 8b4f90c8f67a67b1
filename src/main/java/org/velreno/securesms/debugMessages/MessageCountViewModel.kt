/*
 * The debug screen's message counts: every message of the sms and mms tables, how many came in,
 * how many went out and how many were edited. load() reads them off the main thread.
 */
package org.velreno.securesms.debugMessages

import android.app.Application
import androidx.databinding.ObservableInt
import androidx.lifecycle.AndroidViewModel
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.MmsSmsColumns
import org.velreno.securesms.util.concurrent.SignalExecutors

class MessageCountViewModel(application: Application) : AndroidViewModel(application) {

  val totalMessages = ObservableInt()
  val incomingMessages = ObservableInt()
  val outgoingMessages = ObservableInt()
  val editedMessages = ObservableInt()

  fun load() {
    SignalExecutors.BOUNDED.execute {
      var total = 0
      var incoming = 0
      var outgoing = 0
      var edited = 0
      val db = DatabaseFactory.getWritableDatabase(getApplication())
      for ((table, typeColumn) in listOf("sms" to "type", "mms" to "msg_box")) {
        db.rawQuery("SELECT $typeColumn, edit_message_timestamp FROM $table", null).use { cursor ->
          while (cursor.moveToNext()) {
            val type = cursor.getLong(0)
            total++
            if (MmsSmsColumns.Types.isInboxType(type)) incoming++
            if (MmsSmsColumns.Types.isOutgoingMessageType(type)) outgoing++
            if (cursor.getLong(1) > 0) edited++
          }
        }
      }
      totalMessages.set(total)
      incomingMessages.set(incoming)
      outgoingMessages.set(outgoing)
      editedMessages.set(edited)
    }
  }
}
