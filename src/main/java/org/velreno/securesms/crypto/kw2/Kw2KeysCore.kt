/*
 * Turns a list of member numbers into checked identity keys, wraps a 32-byte key for each ready
 * member, and opens wraps that arrive from others. prepare sorts each member by its verifier
 * verdict and the identity guard, and returns a Prepared result. The Ready map in that result is
 * the input wrapFor expects. open decodes and parses a wrap and picks the public key to trust: the
 * panel key, our own key or a verified sender key. It then opens the wrap with our private key.
 * Every rejection and failure is reported through the warn callback.
 */
package org.velreno.securesms.crypto.kw2

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import org.prisanex.call.Kw2Number
import org.whispersystems.libsignal.IdentityKey
import org.whispersystems.libsignal.IdentityKeyPair
import org.whispersystems.libsignal.ecc.DjbECPublicKey

class Kw2KeysCore(

    val localNumber: String,

    val ourIdentity: IdentityKeyPair,

    val panelKey: ByteArray?,

    val verifier: ContactVerification,

    val guard: (String, IdentityKey) -> GuardResult,

    val warn: (String) -> Unit,

    val hasLocalRecord: (String) -> Boolean
) {

    /**
     * Non-strict mode: any unverified member stops preparation.
     */
    fun prepare(numbers: Collection<String>): Prepared = prepare(numbers, strict = false)

    /**
     * Strict mode: in a call with more than one other member, unverified members are dropped
     * instead of blocking, as long as at least one other member is not unverified.
     */
    fun prepareForCall(numbers: Collection<String>): Prepared = prepare(numbers, strict = true)

    private fun prepare(numbers: Collection<String>, strict: Boolean): Prepared {

        val distinct = numbers.distinct()
        val others = distinct.filter { !isSelf(it) }
        // Members with a local record go to verifyKnown and the rest go to verifyFresh. The two
        // groups never overlap, so merging the maps with plus loses no verdict.
        val (cached, fresh) = others.partition { hasLocalRecord(it) }

        val verdicts = (if (cached.isEmpty()) emptyMap() else verifier.verifyKnown(cached))
            .plus(if (fresh.isEmpty()) emptyMap() else verifier.verifyFresh(fresh))
        val recipients = mutableMapOf<String, IdentityKey>()
        val unverified = mutableListOf<String>()
        val changed = mutableListOf<String>()
        val transient = mutableListOf<String>()
        // This loops over distinct rather than others, so our own number stays in recipients with
        // our own public key.
        for (number in distinct) {
            if (isSelf(number)) {
                recipients[number] = ourIdentity.publicKey
                continue
            }
            // A number that is missing from the verdict map counts as Invalid.
            when (val v = verdicts[number] ?: Verification.Invalid) {
                is Verification.Valid -> if (guard(number, v.identityKey) == GuardResult.OK) {
                    recipients[number] = v.identityKey
                } else {
                    changed.add(number)
                }
                Verification.Invalid -> unverified.add(number)
                Verification.Transient -> transient.add(number)
            }
        }

        // For calls with several others, unverified members are left out as long as someone remains.
        var dropped = 0
        // Example: strict mode with 3 others, 2 of them unverified, gives dropped = 2, and the
        // third member can go ahead. If all 3 are unverified, nothing is dropped and Unverified is
        // returned.
        if (strict && others.size > 1 && unverified.size < others.size) {
            dropped = unverified.size
        }
        if (dropped > 0) unverified.clear()
        warn("KW2 prepare: ${recipients.size} ready, $dropped dropped, ${unverified.size} unverified, ${changed.size} changed, ${transient.size} transient")

        // Unverified outranks changed, and changed outranks transient. Ready is returned only when
        // all three lists are empty.
        return when {
            unverified.isNotEmpty() -> Prepared.Unverified(unverified)
            changed.isNotEmpty() -> Prepared.IdentityChanged(changed)
            transient.isNotEmpty() -> Prepared.Transient(transient)
            else -> Prepared.Ready(recipients)
        }
    }

    @Throws(NoSuchAlgorithmException::class)
    fun wrapFor(rawKey32: ByteArray, ready: Map<String, IdentityKey>): Map<String, Kw2Entry> {
        require(rawKey32.size == 32) { "wrapFor: the key must be 32 bytes" }
        val out = mutableMapOf<String, Kw2Entry>()
        try {
            for ((number, identity) in ready) {
                val ad = Kw2KeyWrap.wrap(rawKey32, identity.publicKey, ourIdentity, localNumber)
                val idHash = MessageDigest.getInstance("SHA-256").digest(identity.serialize())
                out[number] = Kw2Entry(
                    wrapBase64 = Kw2Base64.encode(ad),
                    rcptIdHash = Kw2Base64.encode(idHash)
                )
            }
        } catch (e: Exception) {
            warn("KW2 wrap failed: ${e.javaClass.simpleName}")
            throw e
        }
        return out
    }

    fun open(
        wrapBase64: String,
        use: Kw2Use,
        expectedSenders: Set<String>,
        strict: Boolean,
        replacementWitness: IdentityKey?
    ): OpenResult {

        val ad = Kw2Base64.decode(wrapBase64)
            ?: return reject(use, RejectReason.MALFORMED)
        val parsed = try {
            Kw2KeyWrap.parse(ad)
        } catch (e: Kw2KeyWrap.Kw2Exception) {
            return reject(use, RejectReason.MALFORMED, e.failure)
        }

        val idPub: ByteArray
        // A panel wrap is accepted only for GROUP or PTT use, only when a panel key is set, and
        // only when the sender key inside the wrap equals that panel key.
        if (parsed.isPanel) {

            if (use != Kw2Use.GROUP && use != Kw2Use.PTT) {
                return reject(use, RejectReason.PANEL_NOT_ALLOWED)
            }
            val panel = panelKey ?: return reject(use, RejectReason.PANEL_DISABLED)
            if (!MessageDigest.isEqual(parsed.senderIdPub, panel)) {
                return reject(use, RejectReason.PANEL_KEY_MISMATCH)
            }
            idPub = panel
        } else {

            // The first expected sender that Kw2Number.same matches to the parsed number is used.
            val sender = expectedSenders.firstOrNull { Kw2Number.same(it, parsed.senderNumber) }
                ?: return reject(use, RejectReason.SENDER_NOT_EXPECTED)

            if (isSelf(sender)) {
                idPub = raw32(ourIdentity.publicKey)
            } else {
                // A replacement witness skips verification entirely. Otherwise strict mode uses
                // verifyForOpen and non-strict mode uses verifyCached.
                val verdict = when {

                    replacementWitness != null -> Verification.Valid(replacementWitness)
                    strict -> verifier.verifyForOpen(sender, parsed.senderIdPub)
                    else -> verifier.verifyCached(sender, parsed.senderIdPub)
                }
                when (verdict) {
                    is Verification.Valid -> idPub = raw32(verdict.identityKey)
                    Verification.Invalid -> return reject(use, RejectReason.SENDER_UNVERIFIED)
                    Verification.Transient -> {
                        warn("KW2 open: use=$use sender could not be checked now")
                        // A transient result bypasses reject, so the caller can tell that it may
                        // try again later.
                        return OpenResult.Transient
                    }
                }
            }
        }

        return try {
            val rawKey = Kw2KeyWrap.open(parsed, idPub, ourIdentity.privateKey)
            // senderIdPub holds whatever idPub was used: the panel key for a panel wrap.
            OpenResult.Opened(rawKey, isPanel = parsed.isPanel, senderIdPub = idPub)
        } catch (e: Kw2KeyWrap.Kw2Exception) {
            // Library errors keep their failure code. Any other exception becomes a plain CRYPTO
            // rejection.
            reject(use, RejectReason.CRYPTO, e.failure)
        } catch (e: Exception) {
            reject(use, RejectReason.CRYPTO)
        }
    }

    private fun reject(
        use: Kw2Use,
        reason: RejectReason,
        failure: Kw2KeyWrap.Failure? = null
    ): OpenResult.Rejected {
        // When no failure code is given, "-" is logged in its place.
        warn("KW2 open rejected: use=$use reason=$reason failure=${failure ?: "-"}")
        return OpenResult.Rejected(reason, failure)
    }

    private fun isSelf(number: String) = Kw2Number.same(number, localNumber)

    private fun raw32(key: IdentityKey): ByteArray = (key.publicKey as DjbECPublicKey).publicKey

    companion object {
        /**
         * Returns false for null, undecodable or unparsable input.
         */
        fun isPanelWrap(wrapBase64: String?): Boolean {
            val ad = Kw2Base64.decode(wrapBase64 ?: return false) ?: return false
            return try {
                Kw2KeyWrap.parse(ad).isPanel
            } catch (e: Kw2KeyWrap.Kw2Exception) {
                false
            }
        }
    }
}
