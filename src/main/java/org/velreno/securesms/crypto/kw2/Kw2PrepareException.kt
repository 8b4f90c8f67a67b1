/*
 * Wraps a non-Ready Prepared result in an unchecked exception and exposes the numbers that blocked
 * it. A Ready result gives an empty list.
 */
package org.velreno.securesms.crypto.kw2

open class Kw2PrepareException(val prepared: Prepared) :
    RuntimeException("KW2 prepare stopped: ${prepared::class.java.simpleName}") {

    val numbers: List<String>
        get() = when (val p = prepared) {
            is Prepared.Ready -> emptyList()
            is Prepared.Unverified -> p.numbers
            is Prepared.IdentityChanged -> p.numbers
            is Prepared.Transient -> p.numbers
        }
}
