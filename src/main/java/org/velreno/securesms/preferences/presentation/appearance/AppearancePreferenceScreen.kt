/*
 * Renders the appearance settings as a scrollable card of tappable rows: one row for each entry in
 * the state's choice rows, then a fixed wallpaper row. Each choice row shows its choice's icon,
 * its title, and the label of its current value. Taps are not handled here; they go back to the
 * caller's callbacks. AppearanceRow lays out the icon, the text and an optional chevron, and
 * RowDivider reuses the same width constants so that its line lines up with the row text.
 */
package org.velreno.securesms.preferences.presentation.appearance

import androidx.annotation.DrawableRes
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import org.velreno.securesms.components.compose.labelOf

@Composable
fun AppearancePreferenceScreen(
  state: AppearancePreferenceUiState,
  onChoiceClick: (AppearanceChoice) -> Unit,
  onWallpaperClick: () -> Unit
) {
  // Setting testTagsAsResourceId exposes every testTag below as a resource id to UI test tooling,
  // covering both the row tags and the "_value" tags.
  Scaffold(
    modifier = Modifier.semantics { testTagsAsResourceId = true },
    containerColor = MaterialTheme.colorScheme.background
  ) { padding ->
    Column(
      modifier = Modifier
        .padding(padding)
        .verticalScroll(rememberScrollState())
        .fillMaxSize(),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      Spacer(Modifier.height(8.dp))
      // ── One row per appearance choice, each a single row tap ──
      SettingsCardSurface(modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp)) {
        // A divider follows every choice row, including the last one, so the wallpaper row is
        // always separated from the choices. If the list is empty, only the wallpaper row is
        // drawn.
        state.choiceRows.forEach { row ->
          AppearanceRow(
            tag = row.choice.testTag(),
            iconRes = row.choice.iconRes(),
            title = stringResource(row.choice.titleRes()),
            description = choiceOptions(row.choice).labelOf(row.value),
            onClick = remember(onChoiceClick, row) { { onChoiceClick(row.choice) } },
            showChevron = false
          )
          RowDivider()
        }
        // ── Wallpaper ────────────────────────────────────────────────────────────
        AppearanceRow(
          tag = "appearance_wallpaper",
          iconRes = R.drawable.ic_wallpaper_24,
          title = stringResource(R.string.preferences_wallpaper),
          description = null,
          onClick = onWallpaperClick,
          showChevron = true
        )
      }
      Spacer(Modifier.height(24.dp))
    }
  }
}

/**
 * These three widths are shared by AppearanceRow's padding, icon and gap and by RowDivider's
 * inset, so a change here moves both together.
 */
private val RowHorizontalPadding = 16.dp
private val RowIconSize = 24.dp
private val RowIconGap = 16.dp

/** Hairline Divider inset to start after the leading icon row. */
@Composable
fun RowDivider() {
  // The inset is 16 + 24 + 16 = 56.dp, which places the line's start exactly where the title text
  // begins.
  HorizontalDivider(
    modifier = Modifier.padding(
      start = RowHorizontalPadding + RowIconSize + RowIconGap
    )
  )
}

@Composable
fun AppearanceRow(
  tag: String,
  @DrawableRes iconRes: Int,
  title: String,
  description: String?,
  onClick: () -> Unit,
  showChevron: Boolean = false
) {
  val rowPadding = SettingsCardDefaults.rowVerticalPadding
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .testTag(tag)
      .clickable(role = Role.Button, onClick = onClick)
      .padding(
        horizontal = RowHorizontalPadding,
        vertical = rowPadding
      ),
    verticalAlignment = Alignment.CenterVertically
  ) {
    Icon(
      painter = painterResource(iconRes),
      contentDescription = null,
      modifier = Modifier.size(RowIconSize),
      tint = MaterialTheme.colorScheme.primary
    )
    Spacer(Modifier.width(RowIconGap))
    Column(
      modifier = Modifier.weight(1f),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      SettingsRowTitle(title)
      // When the description is null or empty, only the title is shown and the gap spacer is
      // skipped. Otherwise the description is tagged "<tag>_value" so tests can read the current
      // value.
      if (!description.isNullOrEmpty()) {
        Spacer(Modifier.height(SettingsCardDefaults.rowTitleDescriptionGap))
        SettingsRowDescription(description, modifier = Modifier.testTag("${tag}_value"))
      }
    }
    if (showChevron) {
      // The chevron is decorative and has no content description; it is shown only when
      // showChevron is true.
      Spacer(Modifier.width(12.dp))
      Icon(
        painter = painterResource(R.drawable.ic_chevron_right_black_8dp),
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
      )
    }
  }
}
