/*
 * Renders the chats settings as a scrollable list of cards built from a ChatsPreferenceUiState,
 * and turns every row tap into one onRowClick call carrying that row's id. ChatsPreferenceScreen
 * walks the state's cards. ChatsPreferenceCardView lays out each card's rows and picks a switch or
 * a chevron by row type, and RowFrame supplies the shared row layout. Titles, icons, descriptions
 * and test tags are all looked up from ids, so the state holds only ids, row kinds and checked
 * values. The screen keeps no state of its own, so a toggle shows a new value only after the
 * caller passes in a new state.
 */
package org.velreno.securesms.preferences.presentation.chats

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
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.velreno.securesms.components.compose.SettingsCard
import org.velreno.securesms.components.compose.SettingsCardDefaults
import org.velreno.securesms.components.compose.SettingsCardToggle
import org.velreno.securesms.components.compose.SettingsCardTrailingChevron
import org.velreno.securesms.components.compose.SettingsRowDescription
import org.velreno.securesms.components.compose.SettingsRowTitle

/**
 * Chats settings screen composable.
 *
 * @param state rendered state; when null nothing is drawn.
 * @param onRowClick fired for every row.
 */
@Composable
fun ChatsPreferenceScreen(
    state: ChatsPreferenceUiState?,
    onRowClick: (ChatsPreferenceRowId) -> Unit,
) {
    // The Column applies the scaffold's innerPadding before scrolling, so scrolled content stays
    // inside the scaffold's insets.
    Scaffold(
        // Forwards `testTag` values as android resource-ids.
        modifier = Modifier.semantics { testTagsAsResourceId = true },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The top and bottom spacers sit inside this check, so a null state leaves the
            // scaffold completely empty.
            if (state != null) {
                Spacer(Modifier.height(8.dp))
                // Cards are drawn in list order. An empty cards list leaves only the 8dp and 24dp
                // spacers.
                state.cards.forEach { card ->
                    ChatsPreferenceCardView(card = card, onRowClick = onRowClick)
                }
                // Bottom breathing room below the last card.
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

/**
 * Both row kinds report through the same onRowClick with only the row id, so the caller decides
 * what each tap does.
 */
@Composable
fun ChatsPreferenceCardView(
    card: ChatsPreferenceCard,
    onRowClick: (ChatsPreferenceRowId) -> Unit,
) {
    // One card per group: title and icon in the header, rows separated by inset dividers.
    SettingsCard(
        title = stringResource(card.id.titleRes()),
        iconRes = card.id.iconRes(),
        modifier = Modifier
            .padding(vertical = 8.dp)
            .testTag(card.id.testTag()),
    ) {
        card.rows.forEachIndexed { index, row ->
            if (index > 0) {
                // Dividers go only between rows: with three rows, indexes 1 and 2 each get one
                // above them, giving two dividers. The start inset matches the row padding, so
                // dividers line up with the row content.
                HorizontalDivider(Modifier.padding(start = RowHorizontalPadding))
            }
            // Toggle rows take checked from state. onValueChange ignores the proposed value and
            // sends only the id, so the switch changes only when a new state arrives.
            when (row) {
                is ChatsPreferenceRow.Toggle -> RowFrame(
                    row = row,
                    modifier = Modifier.toggleable(
                        value = row.checked,
                        role = Role.Switch,
                        onValueChange = { onRowClick(row.id) },
                    ),
                ) {
                    // The switch receives only checked. The row-wide toggleable takes the tap, so
                    // the whole row is the touch target.
                    SettingsCardToggle(checked = row.checked)
                }

                is ChatsPreferenceRow.Action -> RowFrame(
                    row = row,
                    modifier = Modifier.clickable(role = Role.Button) { onRowClick(row.id) },
                ) {
                    // Action rows show a chevron and report taps through a button-role clickable.
                    SettingsCardTrailingChevron()
                }
            }
        }
    }
}

/**
 * Shared toggle/action row frame: an optional 24dp icon, the title with its optional description
 * below, then the trailing slot, all vertically centered. One `testTag` covers the whole row.
 */
@Composable
fun RowFrame(
    modifier: Modifier,
    row: ChatsPreferenceRow,
    content: @Composable () -> Unit,
) {
    // Test tag, icon and description are keyed by row.id, while the title below is looked up from
    // the whole row.
    val rowTestTag = row.id.testTag()
    val iconRes = row.id.iconRes()
    val descriptionRes = row.id.descriptionRes()
    // The caller's toggleable or clickable comes before the padding, so the touch area covers the
    // padded row. The test tag also covers that same area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag(rowTestTag)
            .then(modifier)
            .padding(horizontal = RowHorizontalPadding, vertical = SettingsCardDefaults.rowVerticalPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Rows without an icon get neither the icon nor its 16dp spacer, so their text starts
        // right at the row padding.
        if (iconRes != null) {
            // With no content description, the title text is the row's only label.
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.width(16.dp))
        }
        // weight(1f) gives the text column all leftover width, which pushes the trailing content
        // to the row's end.
        Column(modifier = Modifier.weight(1f)) {
            // Child tags extend the row tag: a row tagged x gives x_title and x_description.
            SettingsRowTitle(
                text = stringResource(row.titleRes()),
                modifier = Modifier.testTag("${rowTestTag}_title"),
            )
            if (descriptionRes != null) {
                Spacer(Modifier.height(SettingsCardDefaults.rowTitleDescriptionGap))
                SettingsRowDescription(
                    text = stringResource(descriptionRes),
                    modifier = Modifier.testTag("${rowTestTag}_description"),
                )
            }
        }
        // Keeps at least 12dp between long text and the trailing widget.
        Spacer(Modifier.width(12.dp))
        content()
    }
}

/** Uniform 16dp horizontal inset of every row and matching divider inset. */
val RowHorizontalPadding: Dp = 16.dp
