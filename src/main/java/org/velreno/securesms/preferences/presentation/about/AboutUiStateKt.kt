/*
 * Builds the About row sections from an AboutEnvironment in one pure call with no shared state.
 * The app and device sections always have three rows; the license and legal sections depend on
 * flags.
 */
@file:JvmName("AboutUiStateKt")

package org.velreno.securesms.preferences.presentation.about

import java.util.Locale

/**
 * The package row's hidden tap target follows debugMenuEnabled, and Locale.ROOT keeps the
 * uppercased brand the same whatever the device locale.
 */
internal fun buildAboutState(environment: AboutEnvironment) =
    AboutUiState(
        appName = environment.appName,
        versionName = environment.versionName,
        appRows =
            listOf(
                AboutRow.Info(AboutRowId.PACKAGE_NAME, environment.packageName, hiddenTapTarget = environment.debugMenuEnabled, valueBelowTitle = true),
                AboutRow.Info(AboutRowId.SERVER_IP, serverAddress(environment), valueBelowTitle = true),
                AboutRow.Action(AboutRowId.VERSION_CHANGES),
            ),
        licenseRows = buildList {
            // Both license rows appear together, expiration first, or the section is empty.
            if (environment.licenseUiEnabled) {
                add(AboutRow.Info(AboutRowId.LICENSE_EXPIRATION, environment.licenseExpiration, valueBelowTitle = true))
                add(AboutRow.Info(AboutRowId.LICENSE_ID, environment.licenseId, valueBelowTitle = true))
            }
        },
        deviceRows =
            listOf(
                AboutRow.Info(AboutRowId.DEVICE_BRAND, environment.deviceBrand.uppercase(Locale.ROOT)),
                AboutRow.Info(AboutRowId.DEVICE_MODEL, environment.deviceModel),
                AboutRow.Info(AboutRowId.ANDROID_VERSION, environment.androidVersion),
            ),
        legalRows = buildList {
            // Privacy policy comes before consent text; with both flags off the list is empty.
            if (environment.privacyPolicyEnabled) add(AboutRow.Action(AboutRowId.PRIVACY_POLICY))
            if (environment.consentTextEnabled) add(AboutRow.Action(AboutRowId.CONSENT_TEXT))
        },
    )

// The server address is masked unless showing it is allowed.
internal fun serverAddress(environment: AboutEnvironment) =
    when {
        // Example: showServerIp true with baseUrl null yields fallbackUrl; showServerIp false
        // yields "..." whatever either URL holds.
        !environment.showServerIp -> "..."
        else -> environment.baseUrl ?: environment.fallbackUrl
    }
