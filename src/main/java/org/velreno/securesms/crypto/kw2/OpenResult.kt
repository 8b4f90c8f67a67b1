package org.velreno.securesms.crypto.kw2

/**
 * Result of opening a KW2 key wrap: the opened key with its sender, a refusal with a reason, or a
 * transient failure that may be retried.
 */
sealed class OpenResult {

    /**
     * Opened successfully. [isPanel] tells whether the key is a panel key; [senderIdPub] is the
     * sender's identity public key.
     */
    class Opened(
        val key: ByteArray,
        val isPanel: Boolean,
        val senderIdPub: ByteArray
    ) : OpenResult()

    /**
     * Opening was refused for [reason]. [failure] carries the inner [Kw2KeyWrap.Failure] when
     * there is one (null otherwise).
     */
    class Rejected(
        val reason: RejectReason,
        private val failure: Kw2KeyWrap.Failure?
    ) : OpenResult() {
        /**
         * Rejected compares by reason and failure, so two refusals with equal parts are equal,
         * while Opened keeps the default identity equality.
         */
        override fun equals(other: Any?): Boolean =
            other is Rejected && reason == other.reason && failure == other.failure

        override fun hashCode(): Int = 31 * reason.hashCode() + (failure?.hashCode() ?: 0)

        override fun toString(): String = "Rejected(reason=$reason, failure=$failure)"
    }

    /** The sender could not be verified right now; it can be retried. */
    data object Transient : OpenResult()
}
