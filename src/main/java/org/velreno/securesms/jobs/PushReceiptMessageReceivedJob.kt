/*
 * Takes the group receipts the receive path sets aside and raises the delivery counts of the
 * messages they name, under its own lock so receipts never hold up the messages.
 */
package org.velreno.securesms.jobs

import android.content.Context
import org.velreno.securesms.IncomingMessageComponets.IncomingSignalServiceMessage
import org.velreno.securesms.database.Address
import org.velreno.securesms.recipients.Recipient
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope

class PushReceiptMessageReceivedJob(private val context: Context, private val threadId: Long) {

    companion object {
        @JvmField
        val RECEIVE_LOCK = Any()
    }

    fun processEnvelopesBlock(envelopes: List<SignalServiceEnvelope>, isFromSocket: Boolean) {
        synchronized(RECEIVE_LOCK) {
            val messages = envelopes.map { IncomingSignalServiceMessage(Recipient.from(context, Address.fromExternal(context, it.source), false), it) }
            val job = PushProcessMessageJob(context)
            for (receipts in job.processReceiptMessage(messages)) job.handleReceiptMessageMulti(null, receipts.first)
        }
    }
}
