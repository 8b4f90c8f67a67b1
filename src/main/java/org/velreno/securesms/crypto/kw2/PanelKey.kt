/*
 * Decodes a hex panel key into its 32 raw bytes and returns null for any other input.
 */
package org.velreno.securesms.crypto.kw2

/**
 * Panel key parsing from hex: accepts a raw 32-byte key (64 hex chars) or a `05`-prefixed
 * 33-byte key, of which the prefix is dropped.
 */
object PanelKey {
    /**
     * Parse hex on the receive side. null for a bad length, non-hex characters or any other size.
     * Surrounding whitespace is trimmed.
     */
    @JvmStatic
    fun parse(hex: String?): ByteArray? {
        val clean = hex?.trim().orEmpty()
        if (clean.isEmpty() || clean.length % 2 != 0) return null
        val out = ByteArray(clean.length / 2)
        for (i in out.indices) {
            // Character.digit returns -1 for a non-hex character, which the check below turns into
            // null; letters of either case are accepted.
            val hi = Character.digit(clean[2 * i], 16)
            val lo = Character.digit(clean[2 * i + 1], 16)
            if (hi < 0 || lo < 0) return null
            out[i] = ((hi shl 4) or lo).toByte()
        }
        val result = when {
            out.size == 32 -> out
            // Example: 66 hex chars starting with 05 give 33 bytes, and dropping the prefix byte
            // leaves 32; 66 chars with any other first byte give null.
            out.size == 33 && out[0].toInt() == 0x05 ->
                out.copyOfRange(1, 33)
            else -> null
        }
        return result
    }
}
