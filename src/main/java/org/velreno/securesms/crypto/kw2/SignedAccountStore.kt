package org.velreno.securesms.crypto.kw2

import org.whispersystems.libsignal.IdentityKey

/**
 * Store of verified identity keys by number.
 */
interface SignedAccountStore {
    /** Stored key for this number, if any. */
    fun get(number: String): IdentityKey?

    /** Stores the given verified keys. */
    fun putAll(identities: Map<String, IdentityKey>)

    /** Removes the stored keys of these numbers. */
    fun remove(numbers: Collection<String>)
}
