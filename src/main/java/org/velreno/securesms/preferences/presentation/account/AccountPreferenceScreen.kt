/*
 * Renders the Account settings screen in Jetpack Compose and connects it to
 * AccountPreferenceViewModel. The route collects the view model's state flow and its one-shot
 * effect flow. Effects become a toast or calls to the navigation and credential callbacks supplied
 * by the host, and state decides which confirmation dialog and whether the processing dialog
 * appear. The screen draws the state's rows in one settings card, and each row click goes back to
 * the view model's onRowClick as the row id, which closes the loop. Each row's icon, title and
 * optional description are looked up from its id.
 */
package org.velreno.securesms.preferences.presentation.account

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import org.msb.vatan.R
import org.velreno.securesms.components.compose.SettingsCardDefaults
import org.velreno.securesms.components.compose.SettingsCardSurface
import org.velreno.securesms.components.compose.SettingsRowDescription
import org.velreno.securesms.components.compose.SettingsRowTitle

/** Horizontal inset shared by the row content and the start of the row dividers. */
val RowHorizontalPadding = 16.dp

/** Size of the leading row icon; also part of the divider start inset so dividers line up with the text. */
val RowIconSize = 24.dp

/** Gap between the leading row icon and the row text. */
val RowIconGap = 16.dp

/**
 * The Account preference route. Collects [AccountPreferenceViewModel.state], dispatches one-shot
 * [AccountPreferenceViewModel.effects] to the supplied callbacks, and renders the screen and its dialogs.
 */
@Composable
fun AccountPreferenceRoute(
  viewModel: AccountPreferenceViewModel,
  onOpenPrivacy: () -> Unit,
  onOpenBackup: () -> Unit,
  onRequestDeviceCredential: (CredentialPrompt) -> Unit,
  onShowBackupKeySheet: (Long) -> Unit
) {
  val state by viewModel.state.collectAsState()
  // Read once here so that the toast inside the effect collector is shown with the application
  // context instead of the composable's local one.
  val applicationContext = LocalContext.current.applicationContext

  // Keyed on Unit, so the collector starts once when the route enters composition and is cancelled
  // when it leaves; state-driven recompositions do not restart it.
  LaunchedEffect(Unit) {
    viewModel.effects.collect { effect ->
      when (effect) {
        AccountPreferenceEffect.ShowConnectionError -> {
          Toast.makeText(applicationContext, R.string.RegistrationActivity_error_connecting_to_service, Toast.LENGTH_SHORT).show()
        }

        AccountPreferenceEffect.OpenPrivacy -> onOpenPrivacy()
        AccountPreferenceEffect.OpenBackup -> onOpenBackup()
        is AccountPreferenceEffect.RequestDeviceCredential -> onRequestDeviceCredential(effect.prompt)
        is AccountPreferenceEffect.ShowBackupKeySheet -> onShowBackupKeySheet(effect.lastBackupTimestamp)
      }
    }
  }

  AccountPreferenceScreen(
    state = state.uiState,
    onRowClick = viewModel::onRowClick
  )

  // openDialog is a single nullable value, so at most one confirmation dialog is shown at a time.
  // Every dismiss goes to onDismissDialog, and null shows nothing.
  when (state.openDialog) {
    AccountPreferenceDialog.DeleteConfirm ->
      DeleteAccountConfirmDialog(onConfirm = viewModel::onDeleteConfirmed, onDismiss = viewModel::onDismissDialog)

    AccountPreferenceDialog.LogoutConfirm ->
      LogoutConfirmDialog(
        onConfirm = viewModel::onLogoutConfirmed,
        onDismiss = viewModel::onDismissDialog
      )

    AccountPreferenceDialog.BackupRequired ->
      BackupRequiredDialog(onConfirm = viewModel::onBackupRequiredConfirmed, onDismiss = viewModel::onDismissDialog)

    null -> Unit
  }

  // This is checked apart from openDialog, so the processing dialog can appear on top of a
  // confirmation dialog when both are set.
  if (state.uiState.processing) {
    AccountProcessingDialog()
  }
}

@Composable
fun AccountPreferenceScreen(
  state: AccountPreferenceUiState,
  onRowClick: (AccountPreferenceRowId) -> Unit
) {
  // testTagsAsResourceId exposes the testTag values set on the rows as resource ids to UI
  // automation tools.
  Scaffold(
    containerColor = MaterialTheme.colorScheme.background,
    modifier = Modifier.semantics { testTagsAsResourceId = true }
  ) { innerPadding ->
    Column(
      modifier = Modifier
        .padding(innerPadding)
        .verticalScroll(rememberScrollState())
        .fillMaxSize(),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      Spacer(modifier = Modifier.height(8.dp))

      SettingsCardSurface(modifier = Modifier.padding(vertical = 8.dp)) {
        // Dividers go only between rows, because index 0 gets none; three rows give two dividers.
        // Their start inset is 16 + 24 + 16 = 56dp, so each divider begins where the row text
        // begins, not under the icon.
        state.rows.forEachIndexed { index, row ->
          if (index > 0) {
            HorizontalDivider(
              modifier = Modifier.padding(start = RowHorizontalPadding + RowIconSize + RowIconGap)
            )
          }
          // The click lambda only reports the row's id. All handling of a click is left to the
          // caller.
          AccountRow(row = row, onClick = { onRowClick(row.id) })
        }
      }

      Spacer(modifier = Modifier.height(24.dp))
    }
  }
}

/** One card row: a leading icon plus a start-aligned title over an optional description. */
@Composable
fun AccountRow(
  row: AccountPreferenceRow,
  onClick: () -> Unit
) {
  val iconRes = row.id.iconRes()
  val titleRes = row.id.titleRes()
  val summaryRes = row.id.summaryRes()
  // A destructive row tints both the icon and the title red. The description gets no colour
  // argument, so it keeps its default colour.
  val color = if (row.destructive) Color.Red else MaterialTheme.colorScheme.onSurface

  Row(
    modifier = Modifier
      .fillMaxWidth()
      .testTag(row.id.testTag())
      .clickable(role = Role.Button, onClick = onClick)
      .padding(horizontal = RowHorizontalPadding, vertical = SettingsCardDefaults.rowVerticalPadding),
    verticalAlignment = Alignment.CenterVertically
  ) {
    // A null contentDescription marks the icon as decorative; the title text next to it names the
    // row.
    Icon(
      painter = painterResource(iconRes),
      contentDescription = null,
      modifier = Modifier.size(RowIconSize),
      tint = color
    )
    Spacer(modifier = Modifier.width(RowIconGap))
    // weight(1f) gives the text column all the width left over, which keeps the optional chevron
    // at the far end of the row.
    Column(
      modifier = Modifier.weight(1f),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      SettingsRowTitle(text = stringResource(titleRes), color = color)
      // A row without a summary gets no gap spacer either, so its title stays centred by itself.
      if (summaryRes != null) {
        Spacer(
          modifier = Modifier.Companion.height(SettingsCardDefaults.rowTitleDescriptionGap)
        )
        SettingsRowDescription(
          text = stringResource(summaryRes),
          modifier = Modifier.Companion.testTag(row.id.testTag() + "_description")
        )
      }
    }
    // The trailing chevron, with a 12dp gap before it, appears only on rows marked as opening
    // another screen.
    if (row.opensScreen) {
      Spacer(modifier = Modifier.width(12.dp))
      Icon(
        painter = painterResource(R.drawable.ic_chevron_right_black_8dp),
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
      )
    }
  }
}
