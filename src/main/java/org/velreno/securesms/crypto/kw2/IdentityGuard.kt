/*
 * Decides what to do with a sender's verified identity key and turns that decision into a
 * GuardResult. It reads the stored identity record and passes its key, its verification status and
 * its approval state, together with the TOFU window state, to IdentityRule.decide. It then
 * performs the chosen write: first-use saves and change saves go through
 * IdentityUtil.saveIdentity, while silent saves write the record directly and archive sessions
 * under SessionCipher.SESSION_LOCK. acceptIncomingSilently is a second entry point for handshake
 * identities that reaches the same silent save once IncomingIdentityRule agrees.
 */
package org.velreno.securesms.crypto.kw2

import android.content.Context
import org.prisanex.call.Kw2Number
import org.velreno.securesms.crypto.SessionUtil
import org.velreno.securesms.crypto.storage.IdentityApprovalRule
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.IdentityDatabase
import org.velreno.securesms.util.IdentityUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.IdentityKey
import org.whispersystems.libsignal.SessionCipher

/**
 * The `kw2` identity decision for one sender and their [verified] key —
 * [IdentityRule] is the pure table; this wraps it with the store and the TOFU save.
 */
internal object IdentityGuard {

    fun check(context: Context, number: String, verified: IdentityKey): GuardResult {
        val address = Address.fromExternal(context, number)
        // A missing record becomes null, so knownKey is null and IdentityRule.decide picks
        // SAVE_FIRST_USE; awaitsApproval is also forced false in that case.
        val record = DatabaseFactory.getIdentityDatabase(context).getIdentity(address).orNull()
        val rule = IdentityRule.decide(
            knownKey = record?.identityKey,
            verified = verified,
            tofuOpen = Kw2Tofu.isWindowOpen(context),
            verifiedStatus = record?.verifiedStatus ?: IdentityDatabase.VerifiedStatus.DEFAULT,
            awaitsApproval = record != null &&
                IdentityApprovalRule.awaitsApproval(record.isFirstUse, record.isApprovedNonBlocking)
        )
        // Only SAVE_CHANGE reports CHANGED to the caller; a first-use save and a silent save both
        // count as OK, and a key that still needs approval yields APPROVAL_REQUIRED without any
        // write.
        return when (rule) {
            IdentityAction.NONE -> GuardResult.OK
            IdentityAction.AWAIT_APPROVAL -> GuardResult.APPROVAL_REQUIRED
            IdentityAction.SAVE_FIRST_USE -> {
                IdentityUtil.saveIdentity(context, number, verified)
                GuardResult.OK
            }
            IdentityAction.SAVE_SILENTLY -> {
                // No accountId is passed here, so the null default goes on to
                // SessionUtil.archiveSessionsExcept.
                saveSilently(context, address, verified)
                GuardResult.OK
            }
            IdentityAction.SAVE_CHANGE -> {
                IdentityUtil.saveIdentity(context, number, verified)
                GuardResult.CHANGED
            }
        }
    }

    /**
     * Silently accepts the [incoming] identity of [address] while the TOFU window is open and
     * [IncomingIdentityRule] allows it. Returns true when the identity was saved.
     */
    @JvmStatic
    fun acceptIncomingSilently(
        context: Context,
        address: Address,
        status: IdentityDatabase.VerifiedStatus,
        incoming: IdentityKey,
        accountId: Int
    ): Boolean {
        // The window is checked first, which is why IncomingIdentityRule below is handed a literal
        // true for tofuOpen.
        if (!Kw2Tofu.isWindowOpen(context)) return false
        val number = address.serialize()
        // Our own number is never taken over silently.
        if (Kw2Number.same(number, TextSecurePreferences.getLocalNumber(context))) return false
        // IncomingIdentityRule accepts only when this stored key equals the incoming one, so a
        // successful save rewrites the same key but resets its status to DEFAULT and its flags to
        // first-use and non-blocking.
        val storedKey = ContactVerifier.storedKey(address.serialize())
        if (!IncomingIdentityRule.acceptSilently(
            tofuOpen = true,
            status = status,
            incoming = incoming,
            storedKey = storedKey
        )) return false
        // The caller's accountId is forwarded so that account's session is the one excluded from
        // archiving.
        saveSilently(context, address, incoming, accountId)
        return true
    }

    /**
     * Shared by check (SAVE_SILENTLY) and acceptIncomingSilently; it stores the key as DEFAULT,
     * first-use, non-blocking, stamped with the current time.
     */
    fun saveSilently(
        context: Context,
        address: Address,
        key: IdentityKey,
        accountId: Int? = null
    ) {
        // Same [SessionCipher.SESSION_LOCK] the core crypto runs under, so the write and the
        // archiving of sessions happen together.
        synchronized(SessionCipher.SESSION_LOCK) {
            DatabaseFactory.getIdentityDatabase(context).saveIdentity(
                /* addressName = */ address,
                /* identityKey = */ key,
                /* verifiedStatus = */ IdentityDatabase.VerifiedStatus.DEFAULT,
                /* firstUse = */ true,
                /* timestamp = */ System.currentTimeMillis(),
                /* nonBlocking = */ true
            )
            // Archive the address's sessions except [accountId]'s so the next one is built
            // on the new key.
            SessionUtil.archiveSessionsExcept(context, address.serialize(), accountId)
        }
    }
}
