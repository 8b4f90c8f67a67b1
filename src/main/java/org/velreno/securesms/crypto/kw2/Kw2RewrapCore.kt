/*
 * Decides whether to send missing key wraps and, if so, hands the verified keys to a submit
 * callback. run narrows the listed numbers to local members through Kw2Rewrap.targets and verifies
 * only the other members. Kw2Rewrap.plan then sorts them into ready, invalid, transient and
 * different-record groups, and our own wrap must pass the self-check before submit is called. Each
 * early stop returns its own Outcome and skips submit entirely.
 */
package org.velreno.securesms.crypto.kw2

import org.whispersystems.libsignal.IdentityKey

/**
 * Fills in missing key wraps for the listed numbers, using [Kw2Rewrap] for the target and plan
 * decisions.
 *
 *  1. Targets that cannot be verified right now -> nothing is sent, `TRANSIENT`.
 *  2. Only `ready` targets get a wrap; invalid ones and those with another local record are skipped.
 *  3. Before sending, our own wrap must open to the raw key (`selfCheck`), else `SELF_CHECK_FAILED`.
 */
class Kw2RewrapCore(
    private val self: String,
    private val selfIdentity: IdentityKey,
    private val localMembers: Collection<String>,
    private val verifier: ContactVerification,
    private val localRecordAllows: (number: String, identity: IdentityKey) -> Boolean,
    private val selfCheck: (wrapKey: ByteArray) -> Boolean,
    private val warn: (String) -> Unit
) {
    /**
     * @param rawKey raw key bytes, passed to the self-check
     * @param targets numbers to wrap to; those that are not local members are skipped
     * @param submit called with the `ready` keys once the self-check passes
     */
    fun run(
        rawKey: ByteArray,
        targets: List<String>?,
        submit: (ready: Map<String, IdentityKey>) -> Unit
    ): Kw2Rewrap.Outcome {
        val scope = Kw2Rewrap.targets(targets, self, localMembers)
        if (scope.notLocal.isNotEmpty()) {
            warn("KW2 rewrap: ${scope.notLocal.size} listed number(s) are not local members, never wrapped to")
        }
        // Nothing left to wrap to.
        if (scope.isEmpty) return Kw2Rewrap.Outcome.NO_WORK

        // Only other members are verified; without them no lookup is made.
        val verification: Map<String, Verification> = if (scope.others.isEmpty()) {
            // When the scope holds no other members, the verifier is not called at all and plan
            // sees an empty map.
            emptyMap<String, Verification>()
        } else {
            verifier.verifyKnown(scope.others)
        }

        val plan = Kw2Rewrap.plan(
            scope = scope,
            verification = verification,
            selfIdentity = selfIdentity,
            localRecordAllows = localRecordAllows
        )
        // This check comes before the ready count, so a single transient target holds back the
        // whole send even when other targets are ready.
        if (plan.hasTransient) {
            warn("KW2 rewrap: ${plan.transient.size} target(s) could not be verified now, nothing sent")
            return Kw2Rewrap.Outcome.TRANSIENT
        }
        // Counts only, no numbers in the log.
        warn(
            "KW2 rewrap: ${plan.ready.size} to fill in, ${plan.invalid.size} invalid, " +
                "${plan.differentRecord.size} with another local record"
        )
        // The self-check below runs only when there is something to send.
        if (plan.ready.isEmpty()) return Kw2Rewrap.Outcome.ALL_SKIPPED

        // Self-check before send. A wrap that does not open to the raw key must not be sent.
        if (!selfCheck(rawKey)) {
            warn("KW2 rewrap: our own wrap does not open to the raw key, nothing sent")
            return Kw2Rewrap.Outcome.SELF_CHECK_FAILED
        }

        // submit is called at most once per run, and only with plan.ready, never with the invalid
        // or different-record targets.
        submit(plan.ready)
        return Kw2Rewrap.Outcome.SENT
    }
}
