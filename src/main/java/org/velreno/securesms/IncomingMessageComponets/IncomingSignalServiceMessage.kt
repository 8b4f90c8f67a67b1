/*
 * One received envelope on its way through the receive path: its sender, the bytes the decrypt
 * step opened, the content built from them, and what went wrong (bad encryption, a duplicate).
 */
package org.velreno.securesms.IncomingMessageComponets

import org.velreno.securesms.recipients.Recipient
import org.whispersystems.signalservice.api.messages.SignalServiceContent
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope

class IncomingSignalServiceMessage(val source: Recipient?, val envelope: SignalServiceEnvelope) {

    var decrypted: ByteArray? = null
        private set
    var content: SignalServiceContent? = null
        private set
    var isBadEncrypted: Boolean = false
        private set
    var isDuplicateMessage: Boolean = false
        private set
    /** When a scheduled message was meant to go out; null for the others. */
    var scheduledAt: Long? = null
        private set

    fun setDecrypted(decrypted: ByteArray?) { this.decrypted = decrypted }
    fun setContent(content: SignalServiceContent?) { this.content = content }
    fun setBadEncrypted(badEncrypted: Boolean) { isBadEncrypted = badEncrypted }
    fun setDuplicateMessage(duplicate: Boolean) { isDuplicateMessage = duplicate }
    fun setScheduledAt(scheduledAt: Long?) { this.scheduledAt = scheduledAt }
}
