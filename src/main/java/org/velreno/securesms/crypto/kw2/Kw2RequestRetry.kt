/*
 * Builds a Kw2RequestRetryCore with the app's real services and runs it on the given ready map.
 * The local number comes from preferences, ContactVerifier handles fresh verification and
 * forgetting, and IdentityGuard checks keys with the given context. Warnings go to Log. The result
 * of send is returned.
 */
package org.velreno.securesms.crypto.kw2

import android.content.Context

import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.IdentityKey

object Kw2RequestRetry {

    fun <Req, Res> run(
        context: Context,
        ready: Map<String, IdentityKey>,
        build: (Map<String, IdentityKey>) -> Req,
        send: (Req) -> Res,
        respondingMembers: Collection<String>? = null
    ): Res {
        val local = TextSecurePreferences.getLocalNumber(context)

        return Kw2RequestRetryCore(
            localNumber = local,
            verify = { ContactVerifier.verifyFresh(it) },
            forget = { ContactVerifier.forget(it) },
            record = { number, key -> IdentityGuard.check(context, number, key) },
            warn = { Log.w("Kw2RequestRetry", it) },
            allowed = respondingMembers
        ).run(ready, build, send)
    }
}
