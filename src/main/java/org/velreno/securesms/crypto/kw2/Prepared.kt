package org.velreno.securesms.crypto.kw2

import org.whispersystems.libsignal.IdentityKey

/** Prepared trust state for KW2 resend/create flow. */
sealed class Prepared {
    /** All keys are verified and can be wrapped to. */
    data class Ready(val keys: Map<String, IdentityKey>) : Prepared()

    /** Numbers that could not be verified. */
    data class Unverified(val numbers: List<String>) : Prepared()

    /** Numbers whose key changed and needs approval. */
    data class IdentityChanged(val numbers: List<String>) : Prepared()

    /** Numbers that could not be verified right now; can be retried. */
    data class Transient(val numbers: List<String>) : Prepared()
}
