package org.velreno.securesms.crypto.kw2

import org.velreno.securesms.database.IdentityDatabase
import org.whispersystems.libsignal.IdentityKey

/** Pure decision for an incoming handshake identity. */
internal object IncomingIdentityRule {

    /**
     * Accepted silently only while TOFU is open, the stored record was not manually verified,
     * there is a stored key, and the incoming key equals it.
     */
    fun acceptSilently(
        tofuOpen: Boolean,
        status: IdentityDatabase.VerifiedStatus,
        incoming: IdentityKey,
        storedKey: IdentityKey?
    ): Boolean =
        tofuOpen && !Kw2Tofu.isManuallyVerified(status) && storedKey != null && storedKey == incoming
}
