/*
 * Both null and empty fingerprints accept; otherwise the number comparison is delegated to
 * Kw2Number, so the "+" rule is shared.
 */
package org.prisanex.call

/**
 * Decide whether an incoming invite's published key is acceptable for the caller [source].
 */
object CallKeyAcceptance {

    /**
     * Returns true when the invite may proceed: no key identity was given, or it names the same
     * number as [source] (ignoring a leading "+").
     */
    fun check(source: String, fingerprint: String?): Boolean {
        if (fingerprint.isNullOrEmpty()) return true
        return Kw2Number.same(fingerprint, source)
    }
}
