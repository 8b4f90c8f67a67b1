/*
 * Kw2Keys is the kw2 entry point. Each call builds a fresh Kw2KeysCore from the local number, the
 * identity key pair and the panel signing key in storage, so every operation sees the current
 * values. The core receives callbacks for the identity decision, for logging and for checking
 * whether a contact can be resolved. prepare, wrapFor and open only forward their arguments to
 * that core.
 */
package org.velreno.securesms.crypto.kw2

import android.content.Context
import java.security.NoSuchAlgorithmException
import org.velreno.securesms.crypto.IdentityKeyUtil
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.SignatureUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.IdentityKey

/**
 * **kw2** key wrap entry point: builds a [Kw2KeysCore] for the local number and identity and
 * delegates preparing, wrapping and opening to it. Identity changes are decided by
 * [IdentityGuard].
 */
internal object Kw2Keys {

    fun core(context: Context): Kw2KeysCore {
        val localNumber = TextSecurePreferences.getLocalNumber(context)
        return Kw2KeysCore(
            localNumber = localNumber,
            ourIdentity = IdentityKeyUtil.getIdentityKeyPair(context),
            panelKey = SignatureUtil.getPanelSignPublicKey(context),
            verifier = ContactVerifier,
            guard = { number, key -> IdentityGuard.check(context, number, key) },
            warn = { Log.w("Kw2Keys", it) },
            // Resolvable when an identity is stored for the number.
            hasLocalRecord = { number ->
                DatabaseFactory.getIdentityDatabase(context)
                    .getIdentity(Address.fromExternal(context, number)).isPresent
            },
        )
    }

    /** Resolves the wrapping material for [numbers]. */
    fun prepare(context: Context, numbers: Collection<String>): Prepared =
        core(context).prepare(numbers)

    /** Same as [prepare], for calls. */
    fun prepareForCall(context: Context, numbers: Collection<String>): Prepared =
        core(context).prepareForCall(numbers)

    /** Wraps [rawKey32] for each of the [ready] recipient keys. */
    @Throws(NoSuchAlgorithmException::class)
    fun wrapFor(
        context: Context,
        rawKey32: ByteArray,
        ready: Map<String, IdentityKey>
    ): Map<String, Kw2Entry> = core(context).wrapFor(rawKey32, ready)

    /**
     * Static on Kw2KeysCore, so no context or core instance is needed.
     */
    fun isPanelWrap(desc: String?): Boolean = Kw2KeysCore.isPanelWrap(desc)

    /**
     * Defaults to panel signing on and no explicit panel wrap key; both are passed unchanged to
     * the core.
     */
    fun open(
        context: Context,
        wrapBase64: String,
        use: Kw2Use,
        expectedSenders: Set<String>,
        panelSign: Boolean = true,
        panelWrapPub: IdentityKey? = null
    ): OpenResult = core(context).open(wrapBase64, use, expectedSenders, panelSign, panelWrapPub)
}
