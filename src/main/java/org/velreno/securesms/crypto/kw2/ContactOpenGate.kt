/*
 * Decides whether a contact chat may open, based on KW2 verification. isContact excludes groups
 * and the local number. The blocking paths pass the recipient's serialized address to
 * ContactVerifier.verifyKnown, reduce the results with ContactGate.decide, and map the decision to
 * a string resource or null. requiresCheck only checks whether a signed key is on record.
 * blockingMessageWithin wraps the blocking check with a timeout for suspend callers.
 */
package org.velreno.securesms.crypto.kw2

import android.content.Context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

import org.msb.vatan.R
import org.velreno.securesms.recipients.Recipient

/**
 * Gates opening a contact's chat on its KW2 verification.
 */
object ContactOpenGate {

    /**
     * Runs on the IO dispatcher because ContactVerifier.signedKey is called from it.
     */
    suspend fun requiresCheck(context: Context, recipient: Recipient): Boolean {
        return withContext(Dispatchers.IO) {
            when {
                // Groups and the self-chat need no check.
                !isContact(context, recipient) -> false
                // A contact without a signed key has to be verified.
                ContactVerifier.signedKey(recipient.address.serialize()) == null -> true
                else -> false
            }
        }
    }

    /**
     * True when the recipient is an individual that is neither a group nor
     * the local number.
     */
    fun isContact(context: Context, recipient: Recipient): Boolean =
        !recipient.isGroupRecipient && !recipient.isLocalNumber(context)

    /**
     * Blocking verification verdict for an entry gate: null when the chat may
     * open, otherwise the message to show.
     */
    @JvmStatic
    fun blockingMessage(context: Context, recipient: Recipient): Int? {
        // Non-contacts return null at once, so groups and the self-chat are never verified.
        if (!isContact(context, recipient)) return null
        val decision = ContactGate.decide(
            ContactVerifier.verifyKnown(listOf(recipient.address.serialize()), false)
        )
        return messageFor(decision)
    }

    /**
     * Runs [blockingMessage] on IO, bounded to 10 seconds; on timeout the
     * retry message is returned.
     */
    suspend fun blockingMessageWithin(context: Context, recipient: Recipient): Int? {
        // The work is started in its own IO scope, so the 10-second limit below applies only to
        // waiting for its result.
        val work = CoroutineScope(Dispatchers.IO).async { blockingMessage(context, recipient) }
        return try {
            withTimeout(10_000L) { work.await() }
        } catch (timeout: TimeoutCancellationException) {
            // A timeout is reported as the retry message rather than as a block, matching how a
            // Transient result is handled.
            R.string.kw2_contact_verify_retry
        }
    }

    /**
     * True when a contact chat (not a bot or system user) fails verification.
     */
    @JvmStatic
    fun isUnverifiedChat(context: Context, recipient: Recipient): Boolean {
        // Bots and system users are never reported as unverified, even when they are individual
        // contacts.
        if (!isContact(context, recipient) || recipient.isStandartBot || recipient.isMasterBot || recipient.isSystemUser(context)) return false
        val decision = ContactGate.decide(
            ContactVerifier.verifyKnown(listOf(recipient.address.serialize()), false)
        )
        // Only Blocked counts; a Retry decision returns false here.
        return decision is GateDecision.Blocked
    }

    /**
     * Allow maps to null, meaning no message and the chat may open.
     */
    internal fun messageFor(decision: GateDecision): Int? = when (decision) {
        is GateDecision.Allow -> null
        is GateDecision.Blocked -> R.string.kw2_contact_unverified
        is GateDecision.Retry -> R.string.kw2_contact_verify_retry
    }
}
