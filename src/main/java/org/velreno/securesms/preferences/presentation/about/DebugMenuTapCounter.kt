/*
 * Turns timed taps into debug-menu actions. A streak grows while taps come at most TAP_TIMEOUT_MS
 * apart. Reaching TAPS_TO_TOGGLE resets the streak and returns an action based on the current
 * debug setting.
 */
package org.velreno.securesms.preferences.presentation.about

/**
 * Counts taps on the package name. After [TAPS_TO_TOGGLE] taps, each within
 * [TAP_TIMEOUT_MS] of the previous one, toggles the debug menu (password entry if not currently enabled).
 */
class DebugMenuTapCounter {

    companion object {
        private const val TAPS_TO_TOGGLE = 15
        private const val TAPS_UNTIL_TOAST = 3
        private const val TAP_TIMEOUT_MS = 2_000L
    }

    private var tapCount = 0
    private var lastTapMs = 0L

    fun onTap(nowMs: Long, showDebugScreen: Boolean): DebugTapResult {
        if (nowMs - lastTapMs > TAP_TIMEOUT_MS) {
            tapCount = 0
        }
        lastTapMs = nowMs
        tapCount++

        if (tapCount >= TAPS_TO_TOGGLE) {
            tapCount = 0
            return if (showDebugScreen) DebugTapResult.Disable else DebugTapResult.RequestPassword
        }

        val remaining = TAPS_TO_TOGGLE - tapCount
        // With 15 taps needed and a threshold of 3, taps 12, 13 and 14 report 3, 2 and 1
        // remaining. Earlier taps return None.
        return if (remaining <= TAPS_UNTIL_TOAST) DebugTapResult.Remaining(remaining) else DebugTapResult.None
    }
}
