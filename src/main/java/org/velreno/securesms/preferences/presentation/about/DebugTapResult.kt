/*
 * Outcomes of a single package-name tap, which AboutViewModel maps to UI actions.
 */
package org.velreno.securesms.preferences.presentation.about

sealed interface DebugTapResult {
    data object None : DebugTapResult
    data class Remaining(val taps: Int) : DebugTapResult // taps until action
    data object RequestPassword : DebugTapResult
    data object Disable : DebugTapResult
}
