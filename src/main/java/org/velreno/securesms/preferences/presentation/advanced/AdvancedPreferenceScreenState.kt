/*
 * uiState is declared in the class body, so equals and copy ignore it, and it is rebuilt from
 * environment whenever a new instance is created.
 */
package org.velreno.securesms.preferences.presentation.advanced

/**
 * The whole screen. [environment] stays null until it arrives, and [uiState] is built from it
 * once it does.
 */
data class AdvancedPreferenceScreenState(
    val environment: AdvancedPreferenceEnvironment? = null,
    val openDialog: AdvancedPreferenceDialog? = null
) {
    val uiState: AdvancedPreferenceUiState? = environment?.let(::buildAdvancedPreferenceState)
}
