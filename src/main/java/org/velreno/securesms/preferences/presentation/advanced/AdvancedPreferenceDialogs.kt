/*
 * Compose dialogs for the advanced preferences screen. Each one takes its data from a dialog model
 * or a flag and reports the user's choice through callbacks, so none of them keeps state of its
 * own. VersionChoiceDialog builds its rows with VersionOption, and the confirmation dialogs share
 * DialogMessage for their body text. Every dialog and button carries a test tag so UI tests can
 * find it.
 */
package org.velreno.securesms.preferences.presentation.advanced

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import org.msb.vatan.R
import org.velreno.securesms.components.compose.AppAlertDialog
import org.velreno.securesms.components.compose.DialogAction

@Composable
internal fun VersionLoadingDialog() {
  // The loading dialog cannot be dismissed by the user.
  Dialog(
    onDismissRequest = {},
    properties = DialogProperties(
      dismissOnBackPress = false,
      dismissOnClickOutside = false
    )
  ) {
    AppLoadingCard()
  }
}

@Composable
internal fun VersionChoiceDialog(
  dialog: AdvancedPreferenceDialog.VersionChoice,
  onSelect: (VersionChannel) -> Unit,
  onDismiss: () -> Unit
) {
  AppAlertDialog(
    title = stringResource(R.string.preferences_advanced__choose_version),
    testTag = "advanced_version_choice_dialog",
    onDismissRequest = onDismiss,
    dismissAction = DialogAction(stringResource(R.string.cancel), "advanced_version_choice_cancel", onDismiss)
  ) {
    Column(
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      // The stable row is always shown, and its version is appended in parentheses. For example, a
      // stableVersion of "1.2" gives the label "<stable text> (1.2)".
      VersionOption(
        text = stringResource(R.string.preferences_advanced__stable_version) + " (${dialog.stableVersion})",
        tag = "advanced_version_option_stable",
        onClick = remember(onSelect) { { onSelect(VersionChannel.STABLE) } }
      )
      // The test row appears only when testVersion is non-null. When it is null, the dialog offers
      // only the stable row and Cancel.
      dialog.testVersion?.let { testVersion ->
        VersionOption(
          text = stringResource(R.string.preferences_advanced__test_version) + " ($testVersion)",
          tag = "advanced_version_option_test",
          onClick = remember(onSelect) { { onSelect(VersionChannel.TEST) } }
        )
      }
    }
  }
}

@Composable
internal fun VersionOption(
  text: String,
  tag: String,
  onClick: () -> Unit
) {
  // clickable is applied before padding, so the whole full-width row, padding included, responds
  // to taps. Role.Button tells accessibility services to announce the row as a button.
  Text(
    text = text,
    color = MaterialTheme.colorScheme.onSurface,
    fontSize = 16.sp,
    modifier = Modifier
      .fillMaxWidth()
      .testTag(tag)
      .clickable(role = Role.Button, onClick = onClick)
      .padding(vertical = 12.dp)
  )
}

@Composable
internal fun VersionUpdateConfirmDialog(
  dialog: AdvancedPreferenceDialog.VersionUpdateConfirm,
  onConfirm: () -> Unit,
  onDismiss: () -> Unit
) {
  AppAlertDialog(
    title = stringResource(R.string.preferences_advanced__app_update),
    testTag = "advanced_version_update_dialog",
    onDismissRequest = onDismiss,
    confirmAction = DialogAction(stringResource(R.string.yes), "advanced_version_update_confirm", onConfirm),
    dismissAction = DialogAction(stringResource(R.string.no), "advanced_version_update_cancel", onDismiss)
  ) {
    // The message text comes from the prompt's messageRes(), so this one dialog can show a
    // different message for each prompt value.
    DialogMessage(stringResource(dialog.prompt.messageRes()))
  }
}

@Composable
internal fun RefreshPrekeyConfirmDialog(
  onConfirm: () -> Unit,
  onDismiss: () -> Unit
) {
  AppAlertDialog(
    title = stringResource(R.string.app_name),
    testTag = "advanced_refresh_prekey_dialog",
    onDismissRequest = onDismiss,
    confirmAction = DialogAction(stringResource(R.string.yes), "advanced_refresh_prekey_confirm", onConfirm),
    dismissAction = DialogAction(stringResource(R.string.cancel), "advanced_refresh_prekey_cancel", onDismiss)
  ) {
    DialogMessage(stringResource(R.string.AdvancedPreferencesFragment__are_you_sure_you_want_to_delete_and_refresh_your_signed_prekeys))
  }
}

@Composable
internal fun InternetConfirmDialog(
  disable: Boolean,
  onConfirm: () -> Unit,
  onDismiss: () -> Unit
) {
  // The same app name fills the placeholder in both the title and the body.
  val appName = stringResource(R.string.app_name_gradle)
  // The disable flag picks between the disable and enable strings for both the title and the body.
  // The test tags use the "disable_internet" names in both cases. Back press and outside taps are
  // turned off, so the dialog closes only through OK or Cancel.
  AppAlertDialog(
    title = stringResource(
      if (disable) R.string.preferences_disable_internet_connection else R.string.preferences_enable_internet_connection_title,
      appName
    ),
    testTag = "advanced_disable_internet_dialog",
    onDismissRequest = onDismiss,
    confirmAction = DialogAction(stringResource(R.string.ok), "advanced_disable_internet_confirm", onConfirm),
    dismissAction = DialogAction(stringResource(R.string.cancel), "advanced_disable_internet_cancel", onDismiss),
    properties = DialogProperties(
      dismissOnBackPress = false,
      dismissOnClickOutside = false
    )
  ) {
    DialogMessage(
      stringResource(
        if (disable) R.string.preferences_disable_internet_connection_body else R.string.preferences_enable_internet_connection_body,
        appName
      )
    )
  }
}

/**
 * Body text shared by the confirmation dialogs. It uses onSurfaceVariant at 14sp, which is smaller
 * and more muted than the 16sp onSurface text of the version rows.
 */
@Composable
internal fun DialogMessage(text: String) {
  Text(
    text = text,
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    fontSize = 14.sp
  )
}
