/*
 * Renders the privacy settings as a scrollable column of cards, each holding toggle rows and
 * clickable rows, all driven by a view model's state flow. The route composable collects that
 * state, asks the model to refresh on every start, and turns one-shot effects into activity
 * launches, a duration picker dialog or a toast. User input goes back to the model only through
 * the onToggle and onRowClick callbacks, so the screen composables keep no state beyond scroll
 * position. Titles, icons and test tags are looked up by card or row id, and descriptions by row.
 */
package org.velreno.securesms.preferences.presentation.privacy

import android.content.Context
import android.content.Intent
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import mobi.upod.timedurationpicker.TimeDurationPickerDialog
import org.msb.vatan.R
import org.velreno.securesms.BlockedContactsActivity
import org.velreno.securesms.PassphraseChangeActivity
import org.velreno.securesms.appUsageBlocking.AppUsageBlockingActivity
import org.velreno.securesms.components.compose.SettingsCard
import org.velreno.securesms.components.compose.SettingsCardDefaults
import org.velreno.securesms.components.compose.SettingsRowDescription
import org.velreno.securesms.components.compose.SettingsRowTitle

/**
 * Compose rendering of the privacy preference screen.
 *
 * Refreshes the view model on start, handles its effects by opening the
 * matching activities, dialogs and toasts, and renders its UI state.
 */
@Composable
fun PrivacyPreferenceRoute(
  model: PrivacyPreferenceViewModel = viewModel()
) {
  val context = LocalContext.current
  val state by model.state.collectAsState()

  // Fires on every ON_START, so the model is asked to refresh whenever the screen becomes visible
  // again, for example after returning from one of the activities launched below.
  LifecycleEventEffect(Lifecycle.Event.ON_START) {
    model.refresh()
  }

  // Keyed on Unit, so a single collector runs for as long as this composable stays in composition
  // and is not restarted on recomposition.
  LaunchedEffect(Unit) {
    model.effects.collect { effect ->
      when (effect) {
        PrivacyPreferenceEffect.OpenProtectionBlocking -> {
          // Opens the blocking activity with false passed under root_blocking_extra.
          context.startActivity(
            Intent(context, AppUsageBlockingActivity::class.java)
              .putExtra("root_blocking_extra", false)
          )
        }
        PrivacyPreferenceEffect.OpenScreenLockTimeoutPicker -> {
          // The chosen duration in milliseconds is handed back to the model.
          showScreenLockTimeoutPicker(context, model::onScreenLockTimeoutPicked)
        }
        PrivacyPreferenceEffect.OpenChangePassphrase -> {
          context.startActivity(Intent(context, PassphraseChangeActivity::class.java))
        }
        PrivacyPreferenceEffect.ShowPassphraseNotSetToast -> {
          Toast.makeText(
            context,
            R.string.ApplicationPreference_you_havent_set_a_passphrase_yet,
            Toast.LENGTH_LONG
          ).show()
        }
        PrivacyPreferenceEffect.OpenBlockedContacts -> {
          context.startActivity(Intent(context, BlockedContactsActivity::class.java))
        }
      }
    }
  }

  PrivacyPreferenceScreen(
    state = state.uiState,
    onToggle = model::onToggle,
    onRowClick = model::onRowClick
  )
}

/**
 * The dialog opens at an initial duration of 0. Its listener drops the picker argument and
 * forwards only the duration in milliseconds, so picking 5 minutes passes 300000.
 */
fun showScreenLockTimeoutPicker(context: Context, onPicked: (Long) -> Unit) {
  TimeDurationPickerDialog(
    context,
    { _, durationMillis -> onPicked(durationMillis) },
    0L
  ).show()
}

/**
 * While state is null, only the empty scaffold is drawn. Once loaded, the cards are stacked top to
 * bottom between an 8 dp top spacer and a 24 dp bottom spacer.
 */
@Composable
fun PrivacyPreferenceScreen(
  state: PrivacyPreferenceUiState?,
  onToggle: (PrivacyPreferenceRowId, Boolean) -> Unit,
  onRowClick: (PrivacyPreferenceRowId) -> Unit
) {
  // testTagsAsResourceId exposes the testTag values set below as resource ids to UI automation
  // tools.
  Scaffold(
    modifier = Modifier.semantics { testTagsAsResourceId = true },
    containerColor = MaterialTheme.colorScheme.background
  ) { innerPadding ->
    Column(
      modifier = Modifier
        .padding(innerPadding)
        .verticalScroll(rememberScrollState())
        .fillMaxSize(),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      if (state != null) {
        Spacer(modifier = Modifier.height(8.dp))
        for (card in state.cards) {
          PrivacyPreferenceCardView(
            card = card,
            onToggle = onToggle,
            onRowClick = onRowClick
          )
        }
        Spacer(modifier = Modifier.height(24.dp))
      }
    }
  }
}

@Composable
fun PrivacyPreferenceCardView(
  card: PrivacyPreferenceCard,
  onToggle: (PrivacyPreferenceRowId, Boolean) -> Unit,
  onRowClick: (PrivacyPreferenceRowId) -> Unit
) {
  SettingsCard(
    title = stringResource(card.id.titleRes()),
    iconRes = card.id.iconRes(),
    modifier = Modifier
      .padding(vertical = 8.dp)
      .testTag(card.id.testTag())
  ) {
    // A divider goes only before rows after the first. With three rows, indices 1 and 2 each get
    // one, giving two dividers.
    card.rows.forEachIndexed { index, row ->
      if (index > 0) {
        HorizontalDivider(
          modifier = Modifier.padding(start = RowHorizontalPadding)
        )
      }
      // Toggle rows make the whole row toggleable and pass null as the Switch's onCheckedChange,
      // so the switch does not consume the tap itself. A tap anywhere on the row calls onToggle
      // with the inverted value. Action and ScreenLockTimeout rows both become buttons that report
      // only their id, and the model decides what follows.
      when (row) {
        is PrivacyPreferenceRow.Toggle -> RowFrame(
          modifier = Modifier.toggleable(
            value = row.checked,
            enabled = row.enabled,
            role = Role.Switch,
            onValueChange = { checked -> onToggle(row.id, checked) }
          ),
          row = row,
          content = {
            Switch(
              checked = row.checked,
              onCheckedChange = null,
              enabled = row.enabled
            )
          }
        )
        is PrivacyPreferenceRow.Action,
        is PrivacyPreferenceRow.ScreenLockTimeout -> RowFrame(
          modifier = Modifier.clickable(
            enabled = row.enabled,
            role = Role.Button,
            onClick = { onRowClick(row.id) }
          ),
          row = row
        )
      }
    }
  }
}

@Composable
fun RowFrame(
  modifier: Modifier = Modifier,
  row: PrivacyPreferenceRow,
  content: @Composable () -> Unit = {}
) {
  // Lays out the title and optional description on the left, filling the remaining width, with the
  // trailing content on the right.
  val description = rowDescription(row)
  // The caller's modifier is applied after fillMaxWidth and the test tag but before the padding.
  // This makes the click or toggle area include the padding.
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .testTag(row.id.testTag())
      .then(modifier)
      .padding(
        horizontal = RowHorizontalPadding,
        vertical = SettingsCardDefaults.rowVerticalPadding
      ),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.Start
  ) {
    // Disabled rows dim only the text column, to 38% alpha, while the switch draws its own
    // disabled look.
    Column(
      modifier = Modifier
        .weight(1f)
        .alpha(if (row.enabled) 1f else 0.38f),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      SettingsRowTitle(text = stringResource(row.id.titleRes()))
      // The gap and description appear only for non-empty text. The description is tagged with the
      // row's tag plus "_description".
      if (!description.isNullOrEmpty()) {
        Spacer(modifier = Modifier.height(SettingsCardDefaults.rowTitleDescriptionGap))
        SettingsRowDescription(
          text = description,
          modifier = Modifier.testTag(row.id.testTag() + "_description")
        )
      }
    }
    Spacer(modifier = Modifier.width(12.dp))
    content()
  }
}

/**
 * Shared by row padding and divider inset, so each divider starts where the row text starts.
 */
val RowHorizontalPadding = 16.dp
