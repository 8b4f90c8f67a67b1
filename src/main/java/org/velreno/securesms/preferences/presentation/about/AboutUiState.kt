/*
 * Groups rows into four ordered sections next to the app name and version.
 */
package org.velreno.securesms.preferences.presentation.about

data class AboutUiState(
    val appName: String,
    val versionName: String,
    val appRows: List<AboutRow>,
    val licenseRows: List<AboutRow>,
    val deviceRows: List<AboutRow>,
    val legalRows: List<AboutRow>,
)
