/*
 * Submits a request built from verified identity keys and, when the server answers with an
 * identity mismatch, refreshes the named contacts' keys and submits exactly once more. run owns
 * the control flow: build then send, and on a mismatch call refresh, then build and send again.
 * refresh maps the returned numbers onto the allowed targets and clears their stored trust through
 * the injected callbacks. It then re-verifies them and either returns a new key map, returns null,
 * or throws a prepare failure that run lets through.
 */
package org.velreno.securesms.crypto.kw2

import org.prisanex.call.Kw2Number
import org.whispersystems.libsignal.IdentityKey
import org.whispersystems.signalservice.api.push.exceptions.IdentityMismatchException

/**
 * Request layer retry core: on a `409` identity mismatch the request is wrapped again on fresh
 * keys, at most once. Anything that cannot be retried reaches the caller as
 * [Kw2IdentityMismatchError] or [Kw2PrepareException].
 *
 * - The mismatched numbers must match the [allowed] retry targets (or the keys of the request
 *   when none are given).
 * - Refreshed keys still go through [record]; unverified numbers, verification errors or blocked
 *   key changes stop with a [Kw2PrepareException].
 * - Body rebuilding is left to the caller via the `build` callback.
 */
class Kw2RequestRetryCore(
    private val localNumber: String,
    private val verify: (Collection<String>) -> Map<String, Verification>,
    private val forget: (Collection<String>) -> Unit,
    private val record: (String, IdentityKey) -> GuardResult,
    private val warn: (String) -> Unit,
    /**
     * When provided, retry targets strictly allow only these names.
     */
    private val allowed: Collection<String>?
) {
    /**
     * Perform the initial submission and retry at most once on a `409` identity mismatch.
     *
     * @param ready wrapped keys in the current prepared state.
     * @param build receives [ready] and rebuilds "body + keys".
     * @param send tries to submit the request. 409 is signaled only via [IdentityMismatchException].
     */
    fun <Req, Res> run(
        ready: Map<String, IdentityKey>,
        build: (Map<String, IdentityKey>) -> Req,
        send: (Req) -> Res
    ): Res {
        try {
            // Only IdentityMismatchException is caught here; any other failure from build or send
            // reaches the caller unchanged, as does any Kw2PrepareException thrown by refresh
            // below.
            return send(build(ready))
        } catch (mismatch: IdentityMismatchException) {
            warn("KW2 request: 409 identityMismatch for ${mismatch.numbers.count()} contact(s), wrapping again")
            // A null result means retrying is unsafe; the original mismatch goes up unchanged.
            val next = refresh(ready, mismatch.numbers)
                ?: throw Kw2IdentityMismatchError(mismatch.numbers)
            return try {
                send(build(next))
            } catch (second: IdentityMismatchException) {
                // Only one retry; a second mismatch goes up as an error.
                warn("KW2 request: 409 identityMismatch again for ${second.numbers.count()} contact(s), not sent")
                // If the second mismatch names no numbers, the first mismatch's numbers are
                // reported instead, so the error does not carry an empty list when the first 409
                // had names.
                throw Kw2IdentityMismatchError(second.numbers.ifEmpty { mismatch.numbers })
            }
        }
    }

    /**
     * Re-verifies the mismatched numbers and returns the keys to wrap to. Returns `null` when
     * none of them is a retry target, so the 409 reaches the caller unchanged.
     */
    fun refresh(
        ready: Map<String, IdentityKey>,
        mismatched: List<String>
    ): Map<String, IdentityKey>? {
        // Map the returned numbers onto the allowed targets.
        val allow = allowed ?: ready.keys
        // Each returned number is replaced by the first allowed name it matches under
        // Kw2Number.same, so later keys use the request's own spelling. Example: mismatched [a,
        // x], where a matches target A and x matches nothing, gives names [A] and outOfScope [x].
        val names = mismatched.mapNotNull { returned ->
            allow.firstOrNull { Kw2Number.same(it, returned) }
        }.distinct()

        // Numbers outside the request are never wrapped to, only warned about.
        val outOfScope = mismatched
            .filter { r -> allow.none { Kw2Number.same(it, r) } }
            .distinct()
        if (outOfScope.isNotEmpty()) {
            warn("KW2 request: 409 names ${outOfScope.count()} contact(s) outside the request, never wrapped to")
        }

        // The local number is never refreshed; if it is among names, its existing entry in ready
        // stays untouched in the result.
        val retry = names.filter { !Kw2Number.same(it, localNumber) }

        // Returns null only when every returned number is outside the request. An empty mismatch
        // list gives no names and no outOfScope, so it falls through and returns ready unchanged.
        if (names.isEmpty() && outOfScope.isNotEmpty()) {
            return null
        }

        // Drop stored trust before verifying again.
        forget(retry)

        // Sort the fresh results the same way prepare does.
        val results = if (retry.isEmpty()) emptyMap() else verify(retry)
        // Starts from the current keys so that contacts not named in the 409 keep their key; only
        // accepted retries overwrite their entry.
        val accepted = ready.toMutableMap()
        val invalid = mutableListOf<String>()
        val transient = mutableListOf<String>()
        val changed = mutableListOf<String>()
        for (n in retry) {
            // A number missing from the verify result is treated as Invalid.
            when (val r = results[n] ?: Verification.Invalid) {
                is Verification.Valid -> {
                    // A Valid key is used only when record accepts it; any other GuardResult
                    // counts as a blocked key change.
                    if (record(n, r.identityKey) == GuardResult.OK) {
                        accepted[n] = r.identityKey
                    } else {
                        changed += n
                    }
                }
                Verification.Invalid -> invalid += n
                Verification.Transient -> transient += n
            }
        }
        // Any failure stops the retry and goes to the caller.
        if (invalid.isNotEmpty()) throw Kw2PrepareException(Prepared.Unverified(invalid))
        if (transient.isNotEmpty()) throw Kw2PrepareException(Prepared.Transient(transient))
        if (changed.isNotEmpty()) throw Kw2PrepareException(Prepared.IdentityChanged(changed))
        return accepted
    }
}
