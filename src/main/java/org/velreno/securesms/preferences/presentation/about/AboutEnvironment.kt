/*
 * Holds every input that buildAboutState turns into display rows; showServerIp decides whether
 * baseUrl, or fallbackUrl when baseUrl is null, is shown or masked.
 */
package org.velreno.securesms.preferences.presentation.about

data class AboutEnvironment(
    val appName: String,
    val versionName: String,
    val packageName: String,
    val deviceBrand: String,
    val deviceModel: String,
    val androidVersion: String,
    val baseUrl: String?,
    val fallbackUrl: String,
    val showServerIp: Boolean,
    val privacyPolicyEnabled: Boolean,
    val consentTextEnabled: Boolean,
    val debugMenuEnabled: Boolean,
    val licenseId: String,
    val licenseExpiration: String,
    val licenseUiEnabled: Boolean,
)
