/*
 * Turns KW2 prepare failures into localized text and picks out the numbers that should be offered
 * key approval. forException and approvalNumbers both accept any Throwable and return null for
 * anything that is not a Kw2PrepareException. names and nameList resolve numbers to recipients'
 * short display strings for use as message arguments.
 */
package org.velreno.securesms.crypto.kw2

import android.content.Context
import org.msb.vatan.R
import org.velreno.securesms.database.Address
import org.velreno.securesms.recipients.Recipient

/**
 * Maps a prepare failure to a user-facing message.
 */
object Kw2UserMessage {

    /**
     * User-facing message for the given failure.
     * `null` is returned for other exceptions and for [Prepared.Ready].
     */
    @JvmStatic
    fun forException(context: Context, error: Throwable?): String? {
        // A null error or any other exception type gives null, so callers can pass whatever
        // failure they caught.
        val prepare = error as? Kw2PrepareException ?: return null
        // A 409 mismatch is reported before the prepared state.
        if (prepare is Kw2IdentityMismatchError) {
            return context.getString(
                R.string.kw2_identity_mismatch,
                names(context, prepare.numbers)
            )
        }
        // The when covers every case of the sealed Prepared. The names come from the exception's
        // numbers, and the Transient text takes none.
        return when (prepare.prepared) {
            is Prepared.Unverified -> context.getString(
                R.string.kw2_prepare_unverified,
                names(context, prepare.numbers)
            )
            is Prepared.IdentityChanged -> context.getString(
                R.string.kw2_prepare_identity_changed,
                names(context, prepare.numbers)
            )
            is Prepared.Transient -> context.getString(R.string.kw2_contact_verify_retry)
            is Prepared.Ready -> null
        }
    }

    /**
     * Numbers for which the key approval flow should be offered: only for a
     * [Prepared.IdentityChanged] failure, not for a 409 [Kw2IdentityMismatchError].
     */
    @JvmStatic
    fun approvalNumbers(error: Throwable?): List<String>? {
        val prepare = error as? Kw2PrepareException ?: return null
        // A 409 mismatch never offers approval, whatever its prepared state.
        if (prepare is Kw2IdentityMismatchError) return null
        if (prepare.prepared is Prepared.IdentityChanged) return prepare.numbers
        return null
    }

    /**
     * Short display names for the given numbers.
     */
    @JvmStatic
    fun nameList(context: Context, numbers: List<String>): List<String> =
        numbers.map { number ->
            Recipient.from(
                context,
                Address.fromSerialized(number),
                false
            ).toShortString()
        }

    /** Joins names separated by comma for one-line display in message strings. */
    fun names(context: Context, numbers: List<String>): String =
        nameList(context, numbers).joinToString(", ")
}
