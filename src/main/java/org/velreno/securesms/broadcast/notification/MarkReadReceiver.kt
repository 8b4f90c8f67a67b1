/*
 * After conversations are marked read: sends each sender a read receipt for the messages of
 * theirs that were read, when read receipts are on.
 */
package org.velreno.securesms.broadcast.notification

import android.content.Context
import org.velreno.securesms.database.MessagingDatabase.SyncMessageId
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.concurrent.SignalExecutors
import org.whispersystems.signalservice.api.push.SignalServiceAddress
import java.io.IOException

/**
 * Sends read receipts for messages just marked read, grouped so each sender gets one receipt
 * covering all of their timestamps. The sends run on a bounded background executor, so process
 * returns before any receipt goes out, and a failure for one sender is logged without stopping the
 * others.
 */
object MarkReadReceiver {

    private const val TAG = "MarkReadReceiver"

    @JvmStatic
    fun process(context: Context, markedReadMessages: List<SyncMessageId>) {
        if (markedReadMessages.isEmpty() || !TextSecurePreferences.isReadReceiptsEnabled(context)) return

        // For example, messages from A at 10 and 12 and from B at 11 give {A: [10, 12], B: [11]},
        // which is two sends.
        val bySender = markedReadMessages.groupBy({ it.address }, { it.timetamp })
        SignalExecutors.BOUNDED.execute {
            for ((address, timestamps) in bySender) {
                try {
                    ApplicationDependencies.getSignalServiceMessageSender()
                        .sendReadReceipt(SignalServiceAddress(address.serialize()), timestamps)
                } catch (e: IOException) {
                    Log.w(TAG, "Read receipt to $address failed", e)
                }
            }
        }
    }
}
