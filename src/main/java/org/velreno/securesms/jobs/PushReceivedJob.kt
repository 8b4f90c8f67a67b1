/*
 * Takes batches of incoming envelopes, sends group receipt envelopes to a background executor, and
 * drains the rest through a shared static pool in chunks of at most 25. Each chunk is checked for
 * sender registration, filtered to known message types, de-duplicated within the chunk, handed to
 * DecryptManager, and acknowledged to the server when it did not come from the socket.
 * processEnvelopes is the entry point: it holds RECEIVE_LOCK while collectEnvelopes recursively
 * empties envelopesPool. END_OF_ENVELOPES_POOL and envelopesPool live in the companion object, so
 * every instance shares them.
 */
package org.velreno.securesms.jobs

import org.velreno.securesms.IncomingMessageComponets.DecryptManager
import org.velreno.securesms.IncomingMessageComponets.IncomingSignalServiceMessage
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.RecipientDatabase
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.dependencies.ApplicationDependencyProvider
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.logging.Log
import org.velreno.securesms.push.SignalServiceNetworkAccess
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.util.concurrent.SignalExecutors
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope
import org.whispersystems.signalservice.internal.push.MessageDTO
import org.whispersystems.signalservice.internal.push.MessageDTOList
import org.whispersystems.signalservice.internal.push.PushServiceSocket
import java.io.IOException

public abstract class PushReceivedJob(parameters: Job.Parameters) : BaseJob(parameters) {
    fun processEnvelopes(envelopes: List<SignalServiceEnvelope>, isFromSocket: Boolean): List<SignalServiceEnvelope> {
        // Holding RECEIVE_LOCK here covers the whole recursive drain, so one caller's additions
        // cannot interleave with another caller's chunking of the pool.
        synchronized (RECEIVE_LOCK) {
            return collectEnvelopes(envelopes, true, isFromSocket)
        }
    }

    /**
     * Returns what decryption returned for every drained chunk, followed by the receipt envelopes;
     * collectEnvelopes takes no lock of its own.
     */
    fun collectEnvelopes(envelopes: List<SignalServiceEnvelope>, addToPool: Boolean, isFromSocket: Boolean): List<SignalServiceEnvelope> {
        val envelopes_: MutableList<SignalServiceEnvelope> = ArrayList()
        // partition keeps input order in both halves: first holds the envelopes where
        // isGroupV2ReceiptType is true, second holds the rest.
        val pair = envelopes
                .partition { envelope: SignalServiceEnvelope -> envelope.isGroupV2ReceiptType } // arrayList of receipt messages
        val envelopeReceiptMessages = pair.first
        val envelopeOtherMessages = pair.second

        // With addToPool false the non-receipt envelopes go straight into the result without
        // decryption; the recursive call below passes an empty list, so for it this branch adds
        // nothing and only the pool is drained.
        if (!addToPool) {
            envelopes_.addAll(envelopeOtherMessages)
        } else {
            envelopesPool.addAll(envelopeOtherMessages)
        }
        // Example with 60 pooled envelopes: this call decrypts 0–24 and removes them, the
        // recursive call sees 35 and does the same, and the next one sees 10, takes the else
        // branch and sets END_OF_ENVELOPES_POOL to true. A pool of exactly 25 is handled in one
        // pass by the else branch.
        if (envelopesPool.size > 25) {
            END_OF_ENVELOPES_POOL = false
            // The chunk is copied before processing and removed through the subList view only
            // afterwards, so the pool keeps those 25 envelopes while they are decrypted and the
            // next chunk then starts at index 0.
            val subList = ArrayList(envelopesPool.subList(0, 25))
            envelopes_.addAll(processEnvelopesAsFetchCount(subList, isFromSocket))
            envelopesPool.subList(0, 25).clear()
            envelopes_.addAll(collectEnvelopes(emptyList(), false, isFromSocket))
        } else {
            END_OF_ENVELOPES_POOL = true
            val subList = ArrayList(envelopesPool)
            envelopes_.addAll(processEnvelopesAsFetchCount(subList, isFromSocket))
            envelopesPool.clear()
        }
        // Receipt envelopes are appended to the result before the executor runs, so callers get
        // them back whether or not that job has finished with them.
        if (envelopeReceiptMessages.isNotEmpty()) {
            envelopes_.addAll(envelopeReceiptMessages)
            SignalExecutors.RECEIPT_INFO.execute {
                val pushReceiptMessageReceivedJob = PushReceiptMessageReceivedJob(context, -1L)
                pushReceiptMessageReceivedJob.processEnvelopesBlock(envelopeReceiptMessages, isFromSocket)
            }
        }
        return envelopes_
    }


    // 处理的包裹不超过25个， 由 collectEnvelopes 调用
    fun processEnvelopesAsFetchCount(filteredEnvelopes: List<SignalServiceEnvelope>, isFromSocket: Boolean): List<SignalServiceEnvelope> {
        var processedEnvelopes: List<SignalServiceEnvelope> = emptyList()
        // Re-entering RECEIVE_LOCK from collectEnvelopes is allowed because JVM monitors are
        // reentrant; direct callers get the lock as well.
        synchronized(RECEIVE_LOCK) {
            val batch = ArrayList<IncomingSignalServiceMessage>()
            for (envelope in filteredEnvelopes) {
                val address = Address.fromExternal(context, envelope.source)
                val recipient = Recipient.from(context, address, false)
                // A sender that is not REGISTERED or has no name is marked REGISTERED and a
                // DirectoryRefreshJob is queued, even if the envelope is later skipped as unknown
                // or duplicate.
                if (!isActiveNumber(recipient) || recipient.name == null) {
                    DatabaseFactory.getRecipientDatabase(context).setRegistered(recipient, RecipientDatabase.RegisteredState.REGISTERED)
                    ApplicationDependencies.getJobManager().add(DirectoryRefreshJob(recipient))
                }

                // Envelopes matching none of these flags never reach decryption; they are only
                // logged as unknown, though they are still included in the ACK.
                if (envelope.isReceipt ||
                        envelope.isPreKeySignalMessage ||
                        envelope.isSignalMessage ||
                        envelope.isResetSecureSession ||    //重置安全会话
                        envelope.isBadEncrypted ||
                        envelope.isReadReceipt ||
                        envelope.isDeleteMessage ||
                        envelope.isTyping ||
                        envelope.isBotMessage ||
                        envelope.isPanelGroupUpdate ||
                        envelope.isSyncResetSecureSession ||    //同步重置安全会话
                        envelope.isLiveLocationMessage || envelope.isBadEncryptedRequestInfoMessage ||
                        envelope.isLinkDeviceMessage ||
                        envelope.isCallMessage ||
                        envelope.isGroupV2Update ||
                        envelope.isGroupV2Message ||
                        envelope.isGroupV2SyncMessage ||
                        envelope.isGroupV2SyncUpdate ||
                        envelope.isCallMasterMessage ||
                        envelope.isPollUpdateMessage || envelope.isSyncPollUpdateMessage ||//vote
                        envelope.isExamUpdateMessage || envelope.isSyncExamUpdateMessage  ||//exam
                        envelope.isSyncCallMessage || envelope.isChannelUpdateMessage ||
                        envelope.isChannelMessage || envelope.isSyncChannelUpdateMessage ||
                        envelope.isSyncChannelMessage || envelope.isSyncBroadcastListMessage ||
                        envelope.isScheduledMessage ||  //定时消息
                        envelope.isAutoReplyMessage ||
                        envelope.isPTTUpdate || envelope.isSpeaking || envelope.isPTTAlert ||
                        envelope.isPinMessage || envelope.isPendingApproval ||
                        envelope.isUpdateMessage  ) {

                    // Duplicates are found only within this batch, by source, timestamp, type and
                    // identifier; an identical envelope in an earlier chunk is not detected.
                    if (!isDuplicate(batch, envelope)) {
                        logReceivedMessage(envelope, isFromSocket, isDuplicate = false, isUnknown = false)
                        batch.add(IncomingSignalServiceMessage(recipient, envelope))
                    } else {
                        logReceivedMessage(envelope, isFromSocket, isDuplicate = true, isUnknown = false)
                    }
                } else {
                    logReceivedMessage(envelope, isFromSocket, isDuplicate = false, isUnknown = true)
                }
            }

            if (batch.isNotEmpty()) {
                processedEnvelopes = handleMessages(batch)
                // Socket-delivered envelopes skip the ACK here. A failed ACK is retried once, and
                // a second failure goes to ExceptionHandlerUtil instead of being thrown, so the
                // chunk's result is still returned.
                if (!isFromSocket) {
                    try {
                        // The ACK covers every envelope in the chunk, including duplicates and
                        // unknown types, not only the decrypted ones.
                        sendAck(filteredEnvelopes, processedEnvelopes)
                    } catch (e: Exception) { // 失败时重试一次 ACK
                        try {
                            sendAck(filteredEnvelopes, processedEnvelopes)
                        } catch (e: Exception) {
                            ExceptionHandlerUtil.captureException(e)
                        }
                    }
                }
            }

            // Both pending counters are reset after every chunk, whether or not anything was
            // decrypted.
            TextSecurePreferences.setPendingMessageCount(context, 0)
            TextSecurePreferences.setPendingCallCount(context, 0)
        }

        return processedEnvelopes
    }

    fun logReceivedMessage(envelope: SignalServiceEnvelope, isFromSocket: Boolean, isDuplicate: Boolean, isUnknown: Boolean) {
        // Typing, speaking and group receipt envelopes are not logged. A duplicate is labelled as
        // duplicate even when isUnknown is also true.
        if (!envelope.isTyping && !envelope.isSpeaking && !envelope.isGroupV2ReceiptType) {
            val prefix = if (isDuplicate) {
                "[MESSAGE] Incoming Received Duplicate Message "
            } else if (isUnknown) {
                "[MESSAGE] Incoming Received Unknown Message "
            } else {
                "[MESSAGE] Incoming Received Message "
            }

            Log.w("PushReceivedJob",
                    prefix +
                            " " +
                            " IsFromSocket: " + isFromSocket +
                            " " +
                            " Timestamp: " + envelope.timestamp +
                            " " +
                            " ServerTimestamp: " + envelope.serverTimestamp +
                            " " +
                            " Source: " + envelope.source +
                            " " +
                            " Identifier: " + envelope.identifier +
                            " " +
                            " Type: " + envelope.type +
                            " " +
                            " GroupId: " + envelope.groupId +
                            " " +
                            " MessageIndex: " + envelope.messageIndex +
                            " " +
                            " Relay: " + envelope.relay +
                            " " +
                            " Source Device: " + envelope.sourceDevice
            )
        }
    }

    @Throws(IOException::class)
    private fun sendAck(envelopes: List<SignalServiceEnvelope>, processedEnvelopes: List<SignalServiceEnvelope>) {
        // An empty list returns before a socket is created, so no request is sent.
        if (envelopes.isEmpty()) return

        val messages: MutableList<MessageDTO> = ArrayList()
        for (envelope in envelopes) {
            // Example: an encrypted envelope from source A with timestamp 100 gets 1 when the list
            // returned by decryption holds an envelope from A at 100; any unencrypted envelope
            // gets 0.
            val isBadEncrypted: Int = if (isBadEncryptedMessage(envelope, processedEnvelopes)) 1 else 0  //以1表示坏信息
            if (!envelope.isTyping && !envelope.isSpeaking && !envelope.isGroupV2ReceiptType) {
                Log.w("PushReceivedJob", "[MESSAGE] Sending ACK"
                        + " source: " + envelope.source
                        + ", isFromSocket: " + false
                        + ", timestamp: " + envelope.timestamp
                        + ", identifier: " + envelope.identifier
                        + ", serverTimestamp: " + envelope.serverTimestamp
                        + ", type: " + envelope.type
                        + ", isBadEncrypted: " + if (isBadEncrypted != 0) "true" else "false"
                )
            }

            messages.add(MessageDTO(envelope.source, envelope.messageIndex, if (envelope.hasIdentifier()) envelope.identifier else null,
                    envelope.sourceDevice, 1L, envelope.timestamp, isBadEncrypted))
        }

        // A new PushServiceSocket is built for each ACK from the current network configuration and
        // credentials provider.
        val pushServiceSocket = PushServiceSocket(SignalServiceNetworkAccess(context).getConfiguration(), ApplicationDependencyProvider.DynamicCredentialsProvider(context), "OWA")
        pushServiceSocket.sendAck(MessageDTOList(messages))
    }

    private fun isBadEncryptedMessage(envelope: SignalServiceEnvelope, envelopes: List<SignalServiceEnvelope>): Boolean {
        // Only source and timestamp are compared, so any returned envelope matching both marks
        // this one.
        if (!envelope.isEncrypted) return false

        for (processed in envelopes) {
            if ((envelope.source == processed.source) && (envelope.timestamp == processed.timestamp)) return true
        }

        return false
    }

    /**
     * Linear scan of the batch; for a 25-envelope chunk from collectEnvelopes this is at most 300
     * comparisons.
     */
    private fun isDuplicate(messages: List<IncomingSignalServiceMessage>, envelope: SignalServiceEnvelope): Boolean {
        for (message in messages) {
            val incoming = message.envelope

            if ((envelope.source == incoming.source) && (envelope.timestamp == incoming.timestamp) && envelope.type == incoming.type && envelope.identifier == incoming.identifier) {
                return true
            }
        }
        return false
    }

    private fun handleMessages(messages: List<IncomingSignalServiceMessage>): List<SignalServiceEnvelope> {
        val decryptManager = DecryptManager(context)
        return decryptManager.decryptMessages(messages)
    }

    private fun isActiveNumber(recipient: Recipient): Boolean {
        // Any registered state other than REGISTERED on the resolved recipient counts as inactive.
        return recipient.resolve().registered == RecipientDatabase.RegisteredState.REGISTERED
    }

    companion object {
        @JvmField
        var END_OF_ENVELOPES_POOL = false

        @JvmField
        val RECEIVE_LOCK = Any()

        @JvmField
        val envelopesPool: MutableList<SignalServiceEnvelope> = ArrayList()
    }
}
