/*
 * Holds a fixed flavor string and compares given values against it.
 */
package org.velreno.securesms.v2.base

class FlavorsValue {
    companion object {
        @JvmStatic
        fun equals(value: String) = "vatan" == value

        fun currentValue() = "vatan"
    }
}
