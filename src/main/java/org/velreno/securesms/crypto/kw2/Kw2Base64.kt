/*
 * Thin wrapper over the app's Base64 utility that adds the padding fix and null-on-failure
 * decoding.
 */
package org.velreno.securesms.crypto.kw2

import org.velreno.securesms.util.Base64

/**
 * The Base64 codec of the kw2 subsystem. [decode] pads unpadded input (length % 4 == 2 → "==",
 * 3 → "=") and returns null for empty input, an empty result or an error.
 */
internal object Kw2Base64 {

    fun encode(bytes: ByteArray): String = Base64.encodeBytes(bytes)

    fun decode(text: String): ByteArray? {
        if (text.isEmpty()) return null
        // Example: "abc" has length 3 and becomes "abc="; length 1 is left as it is and fails to
        // decode, giving null.
        val padded = when (text.length % 4) {
            2 -> "$text=="
            3 -> "$text="
            else -> text
        }
        return try {
            val bytes = Base64.decode(padded, 4)
            if (bytes.isNotEmpty()) bytes else null
        } catch (e: Exception) {
            null
        }
    }
}
