/*
 * The pure parts of filling in missing key wraps: which listed numbers are members here
 * (targets), and how their verdicts sort into ready, invalid, transient and other-record groups
 * (plan). Kw2RewrapCore runs them.
 */
package org.velreno.securesms.crypto.kw2

import org.prisanex.call.Kw2Number
import org.whispersystems.libsignal.IdentityKey

object Kw2Rewrap {

    enum class Outcome { NO_WORK, TRANSIENT, ALL_SKIPPED, SELF_CHECK_FAILED, SENT }

    /** The listed numbers that are local members (in the members' spelling), split into us and the others. */
    class Scope(val self: String?, val others: List<String>, val notLocal: List<String>) {
        val isEmpty: Boolean get() = self == null && others.isEmpty()
    }

    class Plan(
        val ready: Map<String, IdentityKey>,
        val invalid: List<String>,
        val transient: List<String>,
        val differentRecord: List<String>
    ) {
        val hasTransient: Boolean get() = transient.isNotEmpty()
    }

    /** A null list means every local member. */
    fun targets(targets: List<String>?, self: String, localMembers: Collection<String>): Scope {
        var selfTarget: String? = null
        val others = mutableListOf<String>()
        val notLocal = mutableListOf<String>()
        for (number in (targets ?: localMembers.toList()).distinct()) {
            val member = localMembers.firstOrNull { Kw2Number.same(it, number) }
            when {
                member == null -> notLocal += number
                Kw2Number.same(member, self) -> selfTarget = member
                member !in others -> others += member
            }
        }
        return Scope(selfTarget, others, notLocal)
    }

    /** Our own entry is always ready with our key; another member is ready only on a Valid verdict the local record allows. */
    fun plan(
        scope: Scope,
        verification: Map<String, Verification>,
        selfIdentity: IdentityKey,
        localRecordAllows: (number: String, identity: IdentityKey) -> Boolean
    ): Plan {
        val ready = LinkedHashMap<String, IdentityKey>()
        val invalid = mutableListOf<String>()
        val transient = mutableListOf<String>()
        val differentRecord = mutableListOf<String>()
        scope.self?.let { ready[it] = selfIdentity }
        for (number in scope.others) {
            when (val v = verification[number] ?: Verification.Invalid) {
                is Verification.Valid ->
                    if (localRecordAllows(number, v.identityKey)) ready[number] = v.identityKey else differentRecord += number
                Verification.Invalid -> invalid += number
                Verification.Transient -> transient += number
            }
        }
        return Plan(ready, invalid, transient, differentRecord)
    }
}
