/*
 * Pairs the built rows with an optional open dialog, null by default.
 */
package org.velreno.securesms.preferences.presentation.about

data class AboutScreenState(
    val uiState: AboutUiState,
    val openDialog: AboutDialog? = null,
)
