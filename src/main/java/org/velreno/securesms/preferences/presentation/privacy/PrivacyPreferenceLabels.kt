/*
 * Maps privacy row and card ids to test tags, string and drawable resources, and builds the text
 * shown under a row's title. Titles and icons are fixed per id. The timeout row's text is worked
 * out from its seconds through screenLockTimeoutPartsOf, while every other row reads a fixed
 * string from descriptionRes.
 */
package org.velreno.securesms.preferences.presentation.privacy

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.msb.vatan.R

/**
 * The tag is a fixed prefix plus the lowercased enum name, so SCREEN_LOCK gives
 * privacy_screen_lock.
 */
fun PrivacyPreferenceRowId.testTag(): String = "privacy_${name.lowercase()}"

/**
 * Cards use a separate prefix so their tags never clash with row tags; for example, APP_ACCESS
 * gives privacy_card_app_access.
 */
fun PrivacyPreferenceCardId.testTag(): String = "privacy_card_${name.lowercase()}"

fun PrivacyPreferenceCardId.titleRes(): Int =
    when (this) {
        PrivacyPreferenceCardId.APP_ACCESS -> R.string.preferences_app_protection__app_access
        PrivacyPreferenceCardId.COMMUNICATION -> R.string.preferences_app_protection__communication
    }

fun PrivacyPreferenceCardId.iconRes(): Int =
    when (this) {
        PrivacyPreferenceCardId.APP_ACCESS -> R.drawable.ic_preference_security_24
        PrivacyPreferenceCardId.COMMUNICATION -> R.drawable.ic_preference_chat_24
    }

fun PrivacyPreferenceRowId.titleRes(): Int =
    when (this) {
        PrivacyPreferenceRowId.SCREEN_LOCK -> R.string.preferences_app_protection__screen_lock
        PrivacyPreferenceRowId.SCREEN_LOCK_TIMEOUT -> R.string.preferences_app_protection__screen_lock_inactivity_timeout
        PrivacyPreferenceRowId.CHANGE_PASSPHRASE -> R.string.preferences__change_passphrase
        PrivacyPreferenceRowId.INCOGNITO_KEYBOARD -> R.string.preferences__incognito_keyboard
        PrivacyPreferenceRowId.ALWAYS_RELAY_CALLS -> R.string.preferences_advanced__always_relay_calls
        PrivacyPreferenceRowId.READ_RECEIPTS -> R.string.preferences__read_receipts
        PrivacyPreferenceRowId.BLOCKED_CONTACTS -> R.string.preferences_app_protection__blocked_contacts
    }

/**
 * Null means the row shows no fixed subtitle. The timeout row's text comes from rowDescription
 * instead.
 */
fun PrivacyPreferenceRowId.descriptionRes(): Int? =
    when (this) {
        PrivacyPreferenceRowId.SCREEN_LOCK -> R.string.preferences_app_protection__lock_signal_access_with_android_screen_lock_or_fingerprint
        PrivacyPreferenceRowId.SCREEN_LOCK_TIMEOUT -> null
        PrivacyPreferenceRowId.CHANGE_PASSPHRASE -> R.string.preferences__change_your_passphrase
        PrivacyPreferenceRowId.INCOGNITO_KEYBOARD -> R.string.preferences__request_keyboard_to_disable_personalized_learning
        PrivacyPreferenceRowId.ALWAYS_RELAY_CALLS -> R.string.preferences_advanced__relay_all_calls_through_the_signal_server_to_avoid_revealing_your_ip_address
        PrivacyPreferenceRowId.READ_RECEIPTS -> R.string.preferences__if_read_receipts_are_disabled_you_wont_be_able_to_see_read_receipts
        PrivacyPreferenceRowId.BLOCKED_CONTACTS -> null
    }

// The screen lock timeout is shown as hh:mm:ss, or "none" when it is not positive.
@Composable
fun rowDescription(row: PrivacyPreferenceRow): String? =
    if (row is PrivacyPreferenceRow.ScreenLockTimeout) {
        // A null timeout gives a null description, so no subtitle is shown. A non-positive timeout
        // makes screenLockTimeoutPartsOf return null, which falls back to the none string. For
        // example, 3725 seconds splits into 1 h, 2 min and 5 s and shows 01:02:05.
        row.timeoutSeconds?.let {
            screenLockTimeoutPartsOf(seconds = it)?.let { parts ->
                "%02d:%02d:%02d".format(parts.hours, parts.minutes, parts.seconds)
            } ?: stringResource(R.string.AppProtectionPreferenceFragment_none)
        }
    } else {
        // Every other row uses its id's fixed description, when it has one.
        row.id.descriptionRes()?.let { stringResource(it) }
    }
