/*
 * removePrefix strips only one "+", so "++1" normalizes to "+1"; all other formatting still
 * matters.
 */
package org.prisanex.call

/**
 * Canonical KW2 number comparison: strip the optional leading "+".
 */
object Kw2Number {

    @JvmStatic
    fun normalize(number: String): String = number.removePrefix("+")

    @JvmStatic
    fun same(a: String, b: String): Boolean =
        normalize(a) == normalize(b)
}
