/*
 * Declares verification operations on phone numbers. Implementers supply fetching, cached verdicts
 * and key lookup, and the default verifyKnown merges stored keys with fetched results.
 */
package org.velreno.securesms.crypto.kw2

import org.whispersystems.libsignal.IdentityKey

/**
 * Contract for contact verification.
 */
interface ContactVerification {

    /**
     * Fetches and verifies [numbers], retrying with backoff. Returns
     * decisions in input order.
     */
    fun verifyFresh(numbers: Collection<String>): Map<String, Verification>

    /**
     * Numbers with a trusted stored key are Valid without a fetch; the
     * rest go through [verifyFresh] when [lenient], else [verifyOnce].
     *
     * @see verifyFresh @see verifyOnce
     */
    fun verifyKnown(numbers: Collection<String>, lenient: Boolean = true): Map<String, Verification> {
        val unique = numbers.distinct()
        // signedKey runs once per distinct number. A null means there is no trusted key, so that
        // number must be fetched.
        val storedKeys = unique.associateWith { signedKey(it) }
        val unresolved = unique.filter { storedKeys[it] == null }
        val fetched = when {
            // When every number resolves locally, no fetch happens at all.
            unresolved.isEmpty() -> emptyMap()
            lenient -> verifyFresh(unresolved)
            else -> verifyOnce(unresolved)
        }
        // For input [a, b, a] where only a has a stored key, unique is [a, b] and only b is
        // fetched, so a maps to Valid and b to its fetched verdict. getValue throws if the fetch
        // omitted b.
        return unique.associateWith { number ->
            storedKeys[number]?.let { Verification.Valid(it) } ?: fetched.getValue(number)
        }
    }

    /**
     * Single attempt, no backoff.
     *
     * @see verifyKnown @see verifyFresh
     */
    fun verifyOnce(numbers: Collection<String>): Map<String, Verification>

    /**
     * Cached verdict first; otherwise a single fetch.
     */
    fun verifyForOpen(number: String, senderIdPub: ByteArray): Verification

    /**
     * Non-fetching verdict.
     * Returns [Verification.Transient] — never Invalid — when no local
     * verdict exists.
     */
    fun verifyCached(number: String, senderIdPub: ByteArray): Verification

    /**
     * Trusted signed key for [number], or null when none is stored or it
     * disagrees with the local identity key.
     */
    fun signedKey(number: String): IdentityKey?
}
