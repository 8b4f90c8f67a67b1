/*
 * Holds which media tokens may auto-download, plus per-type size limits in MiB indexed by
 * MediaType ordinal. Instances are immutable: withType and withLimit return copies, and parse
 * rebuilds one from the comma-separated strings that the serialize methods write with a trailing
 * comma, which splitLikeJava strips again.
 */
package org.velreno.securesms.preferences.presentation.datastorage

data class MediaDownloadSettings(
    val allowedTokens: Set<String>,
    val limitsMib: List<Int>,
) {
    val summary: MediaSummary get() {
        // Location is left out of the summary, so a set holding only the location token yields
        // None.
        val downloadable = allowedTokens - LOCATION_TOKEN
        return when {
            downloadable.isEmpty() -> MediaSummary.None
            // Counts by size rather than membership, so extra unknown tokens also count toward
            // All.
            downloadable.size >= MediaType.entries.size -> MediaSummary.All
            else -> MediaSummary.Types(MediaType.entries.filter { it.token in downloadable })
        }
    }

    fun isAllowed(type: MediaType): Boolean = type.token in allowedTokens

    /**
     * A list shorter than the ordinal yields the default limit instead of throwing.
     */
    fun limitFor(type: MediaType): Int = limitsMib.getOrElse(type.ordinal) { DEFAULT_LIMIT_MIB }

    fun withType(type: MediaType, allowed: Boolean): MediaDownloadSettings = copy(
        allowedTokens = if (allowed) allowedTokens + type.token else allowedTokens - type.token,
    )

    fun withLimit(type: MediaType, megabytes: Int): MediaDownloadSettings = copy(
        limitsMib = paddedLimits().mapIndexed { i, old -> if (i == type.ordinal) megabytes.coerceIn(0, 200) else old },
    )

    fun serializeTokens(): String =
        allowedTokens.filter { it.isNotEmpty() }.let {
            // An empty set gives an empty string; otherwise every token is followed by a comma,
            // e.g. {a, b} gives "a,b,".
            if (it.isEmpty()) "" else it.joinToString(TOKEN_SEPARATOR, postfix = TOKEN_SEPARATOR)
        }

    fun serializeLimits(): String = paddedLimits().joinToString(TOKEN_SEPARATOR, postfix = TOKEN_SEPARATOR)

    // Always five slots; missing entries fall back to the default limit.
    fun paddedLimits(): List<Int> = List(5) { limitsMib.getOrNull(it) ?: DEFAULT_LIMIT_MIB }

    companion object {
        private const val TOKEN_SEPARATOR = ","
        private const val DEFAULT_LIMIT_MIB = 5
        private const val LOCATION_TOKEN = "location"

        val SHORT_LIMITS_DEFAULTS: List<Int> = List(5) { DEFAULT_LIMIT_MIB }
        val SHORT_LIMITS_ZEROS: List<Int> = List(5) { 0 }

        fun parse(tokensRaw: String, limitsRaw: String, shortLimitsFallback: List<Int>): MediaDownloadSettings = MediaDownloadSettings(
            allowedTokens = tokensRaw.splitLikeJava().filter { it.isNotEmpty() }.toSet(),
            limitsMib = parseLimits(limitsRaw, shortLimitsFallback),
        )

        // Mirrors Java: String.split(",") drops trailing empty strings, so "1,5,10,20," yields only 4 parts
        // ("1","5","10","20") and the fallback is used.
        fun parseLimits(raw: String, fallback: List<Int>): List<Int> {
            val parts = raw.splitLikeJava()
            return if (parts.size > 4) {
                // Non-local return: one non-integer among the first five parts discards the whole
                // parse and returns the fallback.
                parts.take(5).map { it.toIntOrNull() ?: return fallback }
            } else {
                fallback
            }
        }

        // Kotlin split() does not drop trailing empty strings the way Java does; this does.
        fun String.splitLikeJava(): List<String> {
            // Without a comma the whole string is one part, so an empty input yields a single
            // empty string, which parse then filters out.
            if (!contains(',')) return listOf(this)
            val parts = split(TOKEN_SEPARATOR)
            val lastNonEmpty = parts.indexOfLast { it.isNotEmpty() }
            // Input made only of commas, e.g. ",,", gives an empty list.
            return if (lastNonEmpty < 0) emptyList() else parts.subList(0, lastNonEmpty + 1)
        }
    }
}
