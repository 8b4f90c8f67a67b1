/*
 * Pairs the built rows with an optional open dialog, null by default.
 */
package org.velreno.securesms.preferences.presentation.about

internal data class AboutScreenState(
    val uiState: AboutUiState,
    val openDialog: AboutDialog? = null,
)
