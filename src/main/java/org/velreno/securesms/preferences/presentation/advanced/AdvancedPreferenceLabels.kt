/*
 * Maps the screen's card, row, prompt and toast identifiers to the string and drawable resources
 * the UI shows, and derives test tags from the enum names. Card, prompt and toast lookups return
 * bare resource ids that can be read outside composition. Row titles and toggle descriptions are
 * composable because they resolve text through stringResource, some with the app name filled in as
 * a format argument. Every `when` here except toggleDescription has no else branch, so adding an
 * enum constant stops compilation until that constant gets its label.
 */
package org.velreno.securesms.preferences.presentation.advanced

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.msb.vatan.R

/** Stable test-tag suffix for one card. */
internal fun AdvancedPreferenceCardId.testTag(): String = "advanced_card_${name.lowercase()}"

/**
 * Returns an id rather than text, so the caller must resolve it itself, for example with
 * stringResource inside a composable.
 */
internal fun AdvancedPreferenceCardId.titleRes(): Int = when (this) {
    AdvancedPreferenceCardId.UPDATE -> R.string.preferences_advanced__card_update
    AdvancedPreferenceCardId.DIAGNOSTICS -> R.string.preferences_advanced__card_diagnostics
    AdvancedPreferenceCardId.CONNECTION -> R.string.preferences_advanced__card_connection
    AdvancedPreferenceCardId.DATA -> R.string.preferences_advanced__card_data
    AdvancedPreferenceCardId.DEVICE -> R.string.preferences_advanced__card_device
}

/**
 * Drawable id for a card header, looked up by the same card id as titleRes, so a card's icon and
 * title always come from the same constant.
 */
internal fun AdvancedPreferenceCardId.iconRes(): Int = when (this) {
    AdvancedPreferenceCardId.UPDATE -> R.drawable.ic_refresh_16
    AdvancedPreferenceCardId.DIAGNOSTICS -> R.drawable.ic_bug_report_24
    AdvancedPreferenceCardId.CONNECTION -> R.drawable.ic_baseline_map_24
    AdvancedPreferenceCardId.DATA -> R.drawable.ic_export_24
    AdvancedPreferenceCardId.DEVICE -> R.drawable.ic_advanced_24
}

/** Stable test-tag suffix for one row. */
internal fun AdvancedPreferenceRowId.testTag(): String = "advanced_${name.lowercase()}"

/**
 * Can only be called during composition because it calls stringResource. It covers action and
 * toggle ids alike, so any row, whatever its kind, has a title.
 */
@Composable
internal fun rowTitle(rowId: AdvancedPreferenceRowId): String = when (rowId) {
    AdvancedPreferenceRowId.VERSION_UPDATE -> stringResource(R.string.preferences__manual_update)
    AdvancedPreferenceRowId.BETA_USER -> stringResource(R.string.preferences_beta_user)
    AdvancedPreferenceRowId.SENTRY_LOGS -> stringResource(R.string.preferences__sentry_log)
    AdvancedPreferenceRowId.MESSAGE_LOG_SHARING -> stringResource(R.string.preferences__message_log_sharing)
    AdvancedPreferenceRowId.REFRESH_PREKEY -> stringResource(R.string.preferences__refresh_prekey)
    // The inner stringResource resolves the app name first, and the outer call uses it as the
    // single format argument of preferences_disable.
    AdvancedPreferenceRowId.DISABLE_INTERNET -> stringResource(
        R.string.preferences_disable,
        stringResource(R.string.app_name_gradle)
    )
    AdvancedPreferenceRowId.LOCATION_TRACK -> stringResource(R.string.AdvancedPreferenceFragment__location_title)
    AdvancedPreferenceRowId.EXPORT_CHATS -> stringResource(R.string.ExportFragment_export)
    AdvancedPreferenceRowId.DEVICE_SETTINGS -> stringResource(R.string.preferences__device_settings)
}

/**
 * Descriptive copy under a toggle row, depending on its checked state.
 * Null for a row that has no separate description.
 */
@Composable
internal fun toggleDescription(row: AdvancedPreferenceRow.Toggle): String? = when (row.id) {
    // The resource depends on row.checked, so when a toggle flips and the row recomposes, the copy
    // swaps too: checked=true picks preferences__beta_disable_explanation.
    AdvancedPreferenceRowId.BETA_USER -> stringResource(
        if (row.checked) R.string.preferences__beta_disable_explanation else R.string.preferences__beta_explanation
    )
    // SENTRY_LOGS shows the same text whatever its checked state.
    AdvancedPreferenceRowId.SENTRY_LOGS -> stringResource(R.string.preferences__sentry_log_must_restart)
    // Same shape as the row title: checked=true picks the enable string, false picks the disable
    // string, and both take the app name as their argument.
    AdvancedPreferenceRowId.DISABLE_INTERNET -> stringResource(
        if (row.checked) R.string.preferences_enable_internet_connection else R.string.preferences_disable_internet_connection,
        stringResource(R.string.app_name_gradle)
    )
    // LOCATION_TRACK picks its summary the same way. MESSAGE_LOG_SHARING, and any action id placed
    // in a Toggle, fall to the else branch and get null.
    AdvancedPreferenceRowId.LOCATION_TRACK -> stringResource(
        if (row.checked) {
            R.string.AdvancedPreferenceFragment__location_summary_checked
        } else {
            R.string.AdvancedPreferenceFragment__location_summary_unchecked
        }
    )
    else -> null
}

/** Message for the version-update dialog. */
internal fun VersionUpdatePrompt.messageRes(): Int = when (this) {
    // Resource ids for the prompt that versionUpdatePromptOf selects; a null prompt has no message
    // here.
    VersionUpdatePrompt.NEW_VERSION -> R.string.preferences_advanced__new_version_available
    VersionUpdatePrompt.UNCOMPLETED_UPDATE -> R.string.preferences_advanced__uncompleted_version_update
    VersionUpdatePrompt.NEW_UNSTABLE_VERSION -> R.string.preferences_advanced__new_unstable_version_available
}

/** User-visible copy for a transient feedback toast. */
internal fun AdvancedPreferenceToast.messageRes(): Int = when (this) {
    // Resource ids only, so the caller must resolve the text before showing the toast.
    AdvancedPreferenceToast.CONNECTION_ERROR -> R.string.preferences_advanced__connection_error
    AdvancedPreferenceToast.PROCESS_COMPLETED -> R.string.preferences_advanced__process_completed
    AdvancedPreferenceToast.UP_TO_DATE -> R.string.preferences_advanced__uptodate_version
}
