package org.velreno.securesms.preferences.presentation.appearance

/**
 * Current appearance preference values: theme, language and text size.
 */
data class AppearancePreferenceEnvironment(
    val theme: String,
    val language: String,
    val textSize: String
)
