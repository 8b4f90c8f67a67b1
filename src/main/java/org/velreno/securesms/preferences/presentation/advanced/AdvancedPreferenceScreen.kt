/*
 * Renders the advanced settings screen from a nullable UI state, descending from the screen to one
 * card view per card and then to one RowFrame per row. Toggle rows use a toggleable modifier and
 * action rows a clickable one, and both report the row id through hoisted callbacks. No state is
 * held here: a toggle shows row.checked until a new state arrives. RowFrame lays out the title, an
 * optional description and any trailing content.
 */
package org.velreno.securesms.preferences.presentation.advanced

import androidx.compose.foundation.clickable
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import org.velreno.securesms.components.compose.SettingsCard
import org.velreno.securesms.components.compose.SettingsCardDefaults
import org.velreno.securesms.components.compose.SettingsRowDescription
import org.velreno.securesms.components.compose.SettingsRowTitle

/**
 * The advanced settings screen: the state's cards stacked in a vertical scroll area on the shared
 * settings surface.
 *
 * Each toggle row's description is emitted once per row, as text below the row title.
 */
@Composable
fun AdvancedPreferenceScreen(
    state: AdvancedPreferenceUiState?,
    onToggle: (AdvancedPreferenceRowId, Boolean) -> Unit,
    onRowClick: (AdvancedPreferenceRowId) -> Unit
) {
    // Turning on testTagsAsResourceId exposes every testTag below this point as a resource id to
    // UI automation.
    Scaffold(
        modifier = Modifier.semantics { testTagsAsResourceId = true },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .fillMaxSize()
        ) {
            // A null state leaves the column empty, so neither the spacers nor any cards appear.
            if (state != null) {
                // Together with each card's 8dp vertical padding, the first card sits 16dp (8 + 8)
                // below the top.
                Spacer(Modifier.height(8.dp))
                state.cards.forEach { card ->
                    AdvancedPreferenceCardView(card = card, onToggle = onToggle, onRowClick = onRowClick)
                }
                // The last card ends 32dp (8 of card padding + 24) above the bottom of the scroll
                // content.
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

@Composable
fun AdvancedPreferenceCardView(
    card: AdvancedPreferenceCard,
    onToggle: (AdvancedPreferenceRowId, Boolean) -> Unit,
    onRowClick: (AdvancedPreferenceRowId) -> Unit
) {
    // The card's title, icon and test tag all derive from card.id, so cards with the same id look
    // and tag alike.
    SettingsCard(
        title = stringResource(card.id.titleRes()),
        iconRes = card.id.iconRes(),
        modifier = Modifier
            .padding(vertical = 8.dp)
            .testTag(card.id.testTag())
    ) {
        // Dividers go only between rows: three rows get two dividers, before index 1 and index 2.
        card.rows.forEachIndexed { index, row ->
            if (index > 0) HorizontalDivider(Modifier.padding(start = RowHorizontalPadding))
            when (row) {
                is AdvancedPreferenceRow.Toggle -> {
                    // Keep the onValueChange lambda identity stable across recompositions so it never
                    // defeats the toggle row's memoisation / the Switch's skipping.
                    val onValueChangeState = remember(onToggle, row) {
                        { newValue: Boolean -> onToggle(row.id, newValue) }
                    }
                    // Making the whole row toggleable gives one tap target announced as a switch,
                    // and the new value goes out through onToggle.
                    RowFrame(
                        id = row.id,
                        modifier = Modifier.toggleable(
                            value = row.checked,
                            role = Role.Switch,
                            onValueChange = onValueChangeState
                        ),
                        description = toggleDescription(row)
                    ) {
                        // toggleRowContent returns a composable lambda, and the trailing () calls
                        // it inside this slot.
                        toggleRowContent(row)()
                    }
                }

                is AdvancedPreferenceRow.Action -> RowFrame(
                    id = row.id,
                    modifier = Modifier.clickable(
                        role = Role.Button,
                        // As with the toggle lambda above, remember the click handler keyed on onRowClick and
                        // the row so it isn't allocated again on each recomposition.
                        onClick = remember(onRowClick, row) { { onRowClick(row.id) } }
                    ),
                    description = null
                )
            }
        }
    }
}

/**
 * The test tag and fillMaxWidth come before the caller's modifier and the padding after it, so the
 * click or toggle area also covers the padded region.
 */
@Composable
fun RowFrame(
    modifier: Modifier,
    id: AdvancedPreferenceRowId,
    description: String? = null,
    content: @Composable () -> Unit = {}
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag(id.testTag())
            .then(modifier)
            .padding(horizontal = RowHorizontalPadding, vertical = SettingsCardDefaults.rowVerticalPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            SettingsRowTitle(rowTitle(id))
            // A null or empty description skips both the gap and the text, so action rows show
            // only their title.
            if (!description.isNullOrEmpty()) {
                Spacer(Modifier.height(SettingsCardDefaults.rowTitleDescriptionGap))
                SettingsRowDescription(
                    text = description,
                    modifier = Modifier.testTag(id.testTag() + "_description")
                )
            }
        }
        // This 12dp gap is always emitted, even when content is the empty default used by action
        // rows.
        Spacer(Modifier.width(12.dp))
        content()
    }
}

/**
 * Shared by the row padding and the divider inset, so the dividers line up with the row text.
 */
val RowHorizontalPadding = 16.dp
