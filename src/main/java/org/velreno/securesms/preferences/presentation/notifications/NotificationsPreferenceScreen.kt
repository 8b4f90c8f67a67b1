/*
 * Draws the notification settings screen as two cards, messages and calls, each built from a list
 * of row models in the UI state. Each row variant is sent to a toggle row or a clickable row, and
 * both are drawn by RowFrame, which lays out the title, an optional description and a trailing
 * control, and dims them when the row is disabled. Taps are never applied here: they go to the
 * callbacks with the row id, so the screen changes only when a new state is passed in. While state
 * is null, the scaffold shows an empty scrollable column.
 */
package org.velreno.securesms.preferences.presentation.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp

import org.msb.vatan.R
import org.velreno.securesms.components.compose.SettingsCard
import org.velreno.securesms.components.compose.SettingsCardDefaults
import org.velreno.securesms.components.compose.SettingsRowDescription
import org.velreno.securesms.components.compose.SettingsRowTitle
import org.velreno.securesms.components.compose.labelOf

/**
 * Used as the row inset and also as the divider's start inset, so dividers begin where the row
 * text begins.
 */
internal val RowHorizontalPadding = 16.dp

@Composable
internal fun NotificationsPreferenceScreen(
  state: NotificationsPreferenceUiState?,
  onToggle: (NotificationsPreferenceRowId, Boolean) -> Unit,
  onRowClick: (NotificationsPreferenceRowId) -> Unit
) {
  Scaffold(
    modifier = Modifier.semantics { testTagsAsResourceId = true },
    containerColor = MaterialTheme.colorScheme.background
  ) { paddingValues ->
    Column(
      modifier = Modifier
        .padding(paddingValues)
        .verticalScroll(rememberScrollState())
        .fillMaxSize(),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      if (state != null) {
        Spacer(Modifier.height(8.dp))
        NotificationsPreferenceCard(
          R.string.preferences_notifications__messages,
          R.drawable.ic_preference_chat_24,
          state.messageRows,
          onToggle,
          onRowClick
        )
        NotificationsPreferenceCard(
          R.string.preferences_notifications__calls,
          R.drawable.ic_call_fragment_24dp,
          state.callRows,
          onToggle,
          onRowClick
        )
        Spacer(Modifier.height(24.dp))
      }
    }
  }
}

/**
 * Wraps one row list in a SettingsCard and picks the composable for each row by its variant.
 */
@Composable
private fun NotificationsPreferenceCard(
  titleRes: Int,
  iconRes: Int,
  rows: List<NotificationsPreferenceRow>,
  onToggle: (NotificationsPreferenceRowId, Boolean) -> Unit,
  onRowClick: (NotificationsPreferenceRowId) -> Unit
) {
  SettingsCard(
    title = stringResource(titleRes),
    iconRes = iconRes,
    modifier = Modifier.padding(vertical = 8.dp)
  ) {
    // Dividers go only between rows because index 0 gets none, so n rows give n minus 1 dividers
    // and an empty list gives a card with no rows.
    rows.forEachIndexed { index, row ->
      if (index > 0) {
        HorizontalDivider(modifier = Modifier.padding(start = RowHorizontalPadding))
      }
      when (row) {
        is NotificationsPreferenceRow.Toggle -> ToggleRow(row, onToggle)
        is NotificationsPreferenceRow.Choice -> ClickableRow(
          id = row.id,
          enabled = row.enabled,
          description = choiceLabel(row),
          onRowClick = onRowClick
        ) {
          // Only the LED colour choice gets a trailing swatch. Other choices show just their label
          // as the description.
          if (row.id == NotificationsPreferenceRowId.LED_COLOR) LedColorDot(row.value)
        }
        is NotificationsPreferenceRow.Ringtone -> ClickableRow(
          id = row.id,
          enabled = row.enabled,
          description = ringtoneLabel(row.title),
          onRowClick = onRowClick
        )
        is NotificationsPreferenceRow.Shortcut -> ClickableRow(
          id = row.id,
          enabled = row.enabled,
          description = row.id.descriptionRes()?.let { stringResource(it) },
          onRowClick = onRowClick,
          content = {}
        )
      }
    }
  }
}

/**
 * Toggles are reported as onToggle(id, newValue); the checked value shown still comes only from
 * row.checked.
 */
@Composable
private fun ToggleRow(
  row: NotificationsPreferenceRow.Toggle,
  onToggle: (NotificationsPreferenceRowId, Boolean) -> Unit
) {
  // dimControlWhenDisabled is false because the Switch is given enabled and draws its own disabled
  // look, so it is not dimmed a second time.
  RowFrame(
    modifier = Modifier.toggleable(
      value = row.checked,
      enabled = row.enabled,
      role = Role.Switch,
      onValueChange = { onToggle(row.id, it) }
    ),
    id = row.id,
    enabled = row.enabled,
    description = row.id.descriptionRes()?.let { stringResource(it) },
    dimControlWhenDisabled = false
  ) {
    // onCheckedChange is null, so the row's toggleable handles the whole tap area and reports a
    // single event. The Switch only shows the state.
    Switch(checked = row.checked, onCheckedChange = null, enabled = row.enabled)
  }
}

/**
 * Rows that open something report only their id. The trailing content is empty unless the caller
 * passes one.
 */
@Composable
private fun ClickableRow(
  id: NotificationsPreferenceRowId,
  enabled: Boolean,
  description: String?,
  onRowClick: (NotificationsPreferenceRowId) -> Unit,
  content: @Composable RowScope.() -> Unit = {}
) {
  // With enabled false, clickable ignores taps, so a disabled row never calls onRowClick.
  RowFrame(
    modifier = Modifier.clickable(enabled = enabled, role = Role.Button, onClick = { onRowClick(id) }),
    id = id,
    enabled = enabled,
    description = description,
    content = content
  )
}

/**
 * Shared layout for every row. The title comes from the id, so the id alone decides both the title
 * and the test tag.
 */
@Composable
private fun RowFrame(
  modifier: Modifier = Modifier,
  id: NotificationsPreferenceRowId,
  enabled: Boolean,
  description: String?,
  dimControlWhenDisabled: Boolean = true,
  content: @Composable RowScope.() -> Unit
) {
  // The caller's modifier comes before the padding, so the click or toggle area and its ripple
  // cover the whole padded row, not just the text.
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .testTag(id.testTag())
      .then(modifier)
      .padding(horizontal = RowHorizontalPadding, vertical = SettingsCardDefaults.rowVerticalPadding),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.Start
  ) {
    Column(
      modifier = Modifier
        .weight(1f)
        .alpha(if (enabled) 1f else 0.38f),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      SettingsRowTitle(stringResource(id.titleRes()))
      // A null or empty description skips both the gap and the text, so a title-only row gets no
      // extra height.
      if (!description.isNullOrEmpty()) {
        Spacer(Modifier.height(SettingsCardDefaults.rowTitleDescriptionGap))
        SettingsRowDescription(description)
      }
    }
    Spacer(Modifier.width(12.dp))
    // The trailing control is only dimmed when the caller does not handle the disabled look itself
    Row(
      modifier = Modifier.alpha(if (!enabled && dimControlWhenDisabled) 0.38f else 1f),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.Start
    ) {
      content()
    }
  }
}

/**
 * Draws a 20dp circle filled with the colour resource that matches the stored LED value.
 */
@Composable
private fun LedColorDot(ledColor: String) {
  // If no colour resource matches the value, nothing is drawn, not an empty circle.
  val colorRes = ledColorRes(ledColor) ?: return
  Box(
    modifier = Modifier
      .size(20.dp)
      .border(1.dp, MaterialTheme.colorScheme.outlineVariant, CircleShape)
      .background(colorResource(colorRes), CircleShape)
  )
}

@Composable
private fun choiceLabel(choice: NotificationsPreferenceRow.Choice): String =
  choiceOptions(choice.id).labelOf(choice.value)

@Composable
private fun ringtoneLabel(title: RingtoneTitle): String? = when (title) {
  // Silent uses a localised string. Unknown returns null, so its row shows only the title. A named
  // ringtone's title is shown as given.
  RingtoneTitle.Silent -> stringResource(R.string.preferences__silent)
  RingtoneTitle.Unknown -> null
  is RingtoneTitle.Named -> title.title
}
