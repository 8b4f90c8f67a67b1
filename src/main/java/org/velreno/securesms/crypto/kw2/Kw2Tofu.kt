/*
 * The kw2 trust-on-first-use window: for a while after the first identity check, a contact's
 * changed key is taken silently (unless the user verified the old one by hand). The window opens
 * on the first check, stays open for WINDOW_MS and, once closed, stays closed.
 */
package org.velreno.securesms.crypto.kw2

import android.content.Context
import org.velreno.securesms.database.IdentityDatabase

object Kw2Tofu {

    const val WINDOW_MS = 7L * 24 * 60 * 60 * 1000

    /** Where the window's start and closed flag are kept. */
    interface Store {
        var startedAt: Long?
        var closed: Boolean
    }

    @JvmStatic
    fun isWindowOpen(context: Context): Boolean = isWindowOpen(Kw2TofuStore(context.applicationContext), System.currentTimeMillis())

    fun isWindowOpen(store: Store, now: Long): Boolean {
        if (store.closed) return false
        val startedAt = store.startedAt ?: now.also { store.startedAt = it }
        if (now - startedAt < WINDOW_MS) return true
        store.closed = true
        return false
    }

    fun isManuallyVerified(status: IdentityDatabase.VerifiedStatus): Boolean =
        status == IdentityDatabase.VerifiedStatus.VERIFIED
}
