/*
 * Verifies a sign server's Curve25519 signature over an account's number and identity key, with or
 * without first and last name. It returns the identity key in its 33-byte form only when one of
 * the two text layouts verifies. verify rejects malformed input before any crypto work. It checks
 * the pinned key length, the number's shape through isValidNumber, and the key through
 * normalizeIdentity and decode. Then it rebuilds each candidate text with the prefix-free key and
 * tries them in order.
 */
package org.velreno.securesms.crypto.kw2

import java.nio.CharBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction

import org.velreno.securesms.util.Base64
import org.whispersystems.curve25519.Curve25519
import org.whispersystems.signalservice.internal.push.SignedAccountInfo

/**
 * Rule for KW2's account-signature verification.
 *
 * The sign server signs the account fields WITHOUT the account uuid, either as
 * "number,identityKey" or as "firstname,lastname,number,identityKey".
 * identityKey in the signed text is the base64 of the raw 32-byte curve25519
 * key (the 33-byte versioned key without its 0x05 prefix).
 */
object AccountSignatureRule {

    /**
     * Verify the server account signature against the pinned sign-server
     * public key (the raw 32-byte Curve25519 key). Returns the identity key
     * bytes (normalized to the 33-byte versioned form) on success, null on any
     * failure. Tries both text forms, with missing names as empty fields.
     */
    fun verify(entry: SignedAccountInfo, signServerPub32: ByteArray): ByteArray? {
        // Rejects any key that is not exactly 32 bytes before Curve25519 is asked to use it.
        if (signServerPub32.size != 32) return null
        val number = entry.number ?: return null
        if (!isValidNumber(number)) return null
        val identityKeyBytes = normalizeIdentity(entry.identityKey) ?: return null
        val signature = decode(entry.signature) ?: return null
        // A Curve25519 signature is 64 bytes, so any other length is rejected without calling
        // verify.
        if (signature.size != 64) return null

        // The normalized key always starts with 0x05, so dropping index 0 leaves the 32 raw bytes
        // that appear in the signed text.
        val identityB64 = Base64.encodeBytes(identityKeyBytes.copyOfRange(1, identityKeyBytes.size))
        // Missing names become empty fields. With no name or last name, the second candidate is
        // ",,number,key".
        val candidates = listOf(
            "$number,$identityB64",
            "${entry.name.orEmpty()},${entry.lastname.orEmpty()},$number,$identityB64"
        )
        val curve = Curve25519.getInstance(Curve25519.BEST)
        for (text in candidates) {
            // An exception from the verifier counts as a mismatch, so the next candidate is still
            // tried.
            val ok = try {
                curve.verifySignature(signServerPub32, text.toByteArray(Charsets.UTF_8), signature)
            } catch (e: Exception) {
                false
            }
            if (ok) return identityKeyBytes
        }
        return null
    }

    /**
     * True iff [number] is a well-formed UTF-8, non-empty string of at most
     * 32 bytes, with no comma.
     */
    fun isValidNumber(number: String): Boolean {
        // A comma is the field separator, so a number containing one could shift fields between
        // the two layouts.
        if (',' in number) return false
        val strict = Charsets.UTF_8.newEncoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
        val bytes = try {
            strict.encode(CharBuffer.wrap(number))
        } catch (e: CharacterCodingException) {
            return false
        }
        // An empty number encodes to 0 bytes and fails, as does one longer than 32 UTF-8 bytes; a
        // multi-byte character counts as several bytes.
        return bytes.remaining() in 1..32
    }

    /** Decode the signed identity key and normalize it to the 33-byte form. */
    fun normalizeIdentity(identityKeyB64: String?): ByteArray? {
        val raw = decode(identityKeyB64) ?: return null
        return when {
            // A 33-byte key is accepted only with the 0x05 version prefix; 32 bytes gets the
            // prefix added, and any other length is rejected.
            raw.size == 33 && raw[0] == 0x05.toByte() -> raw
            raw.size == 32 -> byteArrayOf(0x05) + raw
            else -> null
        }
    }

    fun decode(value: String?): ByteArray? {
        // Null and empty inputs are rejected here, so Kw2Base64 only ever receives non-empty text.
        if (value.isNullOrEmpty()) return null
        return Kw2Base64.decode(value)
    }
}
