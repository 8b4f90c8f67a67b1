/*
 * Maps each AccountPreferenceRowId and CredentialPrompt to its test tag, title, summary and icon
 * resources; the exhaustive when blocks mean every new enum value must get a mapping here.
 */
package org.velreno.securesms.preferences.presentation.account

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import org.msb.vatan.R

/**
 * Lowercases the enum name and prefixes it, so DELETE_ACCOUNT becomes "account_delete_account".
 */
fun AccountPreferenceRowId.testTag(): String = name.lowercase().let { "account_$it" }

@StringRes
fun AccountPreferenceRowId.titleRes(): Int = when (this) {
    AccountPreferenceRowId.PRIVACY -> R.string.preferences__privacy
    AccountPreferenceRowId.LOGOUT -> R.string.preferences__logout_account
    AccountPreferenceRowId.DELETE_ACCOUNT -> R.string.preferences__delete_account
}

@StringRes
fun AccountPreferenceRowId.summaryRes(): Int? = when (this) {
    AccountPreferenceRowId.LOGOUT -> R.string.preferences__logout_account_summary
    else -> null
}

@DrawableRes
fun AccountPreferenceRowId.iconRes(): Int = when (this) {
    AccountPreferenceRowId.PRIVACY -> R.drawable.ic_preference_security_24
    AccountPreferenceRowId.LOGOUT -> R.drawable.baseline_logout_24
    AccountPreferenceRowId.DELETE_ACCOUNT -> R.drawable.ic_delete_account_24
}

@StringRes
fun CredentialPrompt.titleRes(): Int = when (this) {
    CredentialPrompt.BACKUP_PASSWORD -> R.string.BackupsPreferenceFragment__show_backup_password
    CredentialPrompt.BACKUP_KEY -> R.string.BackupsPreferenceFragment__show_backup_key
}
