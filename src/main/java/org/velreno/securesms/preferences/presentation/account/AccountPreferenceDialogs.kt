/*
 * Builds the account screen's Compose dialogs: three confirmation prompts that differ only in test
 * tag and string resources, all routed through one shared confirm/cancel builder, plus a blocking
 * progress dialog shown while unregistering runs. Callers own the visibility state, and each
 * dialog only reports the user's choice through the onConfirm and onDismiss lambdas it receives.
 */
package org.velreno.securesms.preferences.presentation.account

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import org.msb.vatan.R
import org.velreno.securesms.components.compose.AppAlertDialog
import org.velreno.securesms.components.compose.DialogAction

@Composable
fun DeleteAccountConfirmDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AccountConfirmDialog(
        tag = "account_delete_dialog",
        titleRes = R.string.ApplicationPreferences_disable_signal_messages_and_calls,
        messageRes = R.string.ApplicationPreferences_disable_signal_messages_and_calls_by_unregistering,
        onConfirm = onConfirm,
        onDismiss = onDismiss
    )
}

@Composable
fun LogoutConfirmDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AccountConfirmDialog(
        tag = "account_logout_dialog",
        titleRes = R.string.AccountPreferencesFragment_logout_title,
        messageRes = R.string.AccountPreferencesFragment_logout_message,
        onConfirm = onConfirm,
        onDismiss = onDismiss
    )
}

@Composable
fun BackupRequiredDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Unlike the other two prompts, the confirm button reuses the title string instead of the
    // default OK label.
    AccountConfirmDialog(
        tag = "account_backup_required_dialog",
        titleRes = R.string.AccountPreferencesFragment_delete_title,
        messageRes = R.string.AccountPreferencesFragment_delete_message,
        onConfirm = onConfirm,
        onDismiss = onDismiss,
        confirmRes = R.string.AccountPreferencesFragment_delete_title
    )
}

/**
 * Derives the button test tags from the dialog tag, so "account_logout_dialog" yields
 * "account_logout_dialog_confirm" and "account_logout_dialog_cancel"; cancel invokes onDismiss,
 * the same lambda used when the dialog is dismissed any other way.
 */
@Composable
fun AccountConfirmDialog(
    tag: String,
    titleRes: Int,
    messageRes: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    confirmRes: Int = R.string.ok
) {
    AppAlertDialog(
        title = stringResource(titleRes),
        testTag = tag,
        onDismissRequest = onDismiss,
        confirmAction = DialogAction(stringResource(confirmRes), "${tag}_confirm", onConfirm),
        dismissAction = DialogAction(stringResource(R.string.cancel), "${tag}_cancel", onDismiss)
    ) {
        DialogMessage(stringResource(messageRes))
    }
}

@Composable
fun AccountProcessingDialog() {
    // Back press and outside taps are disabled and onDismiss does nothing, and there are no
    // buttons, so the dialog stays until the caller stops composing it.
    AppAlertDialog(
        title = stringResource(R.string.ApplicationPreferences_unregistering),
        testTag = "account_processing_dialog",
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        AccountProcessingDialogContent.unregisteringProgress()
    }
}

@Composable
fun DialogMessage(text: String) {
    // Shared body text style for these dialogs.
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 14.sp
    )
}
