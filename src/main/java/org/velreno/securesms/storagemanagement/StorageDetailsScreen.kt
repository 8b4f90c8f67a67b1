/*
 * Shows a storage breakdown screen built from a StorageDetailsUiState. While loading it shows a
 * spinner. Otherwise it shows two category cards, a total row and a review button in a scrolling
 * column, with an action button pinned below. StorageDetailsScreen passes selection mode and
 * callbacks down to CategoryCard and DetailRow, and every toggle is reported upward. Checked state
 * therefore lives only in the given state, and the screen changes only when the caller supplies a
 * new one. ActionButton picks its colour, icon, label and test tag from the state's button state.
 */
package org.velreno.securesms.storagemanagement

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.msb.vatan.R
import org.velreno.securesms.components.compose.FilledButton
import org.velreno.securesms.components.compose.SettingsCardSurface
import org.velreno.securesms.components.compose.SettingsRowDescription
import org.velreno.securesms.components.compose.SettingsRowTitle

/**
 * Shared start inset for row content and for the dividers in CategoryCard, so the dividers line up
 * with the row text.
 */
private val RowHorizontalPadding = 16.dp

@Composable
fun StorageDetailsScreen(
  state: StorageDetailsUiState,
  onActionClick: () -> Unit,
  onCategoryToggle: (StorageDetailCategory, Boolean) -> Unit,
  onTotalToggle: (Boolean) -> Unit,
  onReviewStorage: () -> Unit
) {
  Scaffold(
    containerColor = MaterialTheme.colorScheme.background,
    modifier = Modifier.semantics { testTagsAsResourceId = true }
  ) { padding ->
    Column(
      modifier = Modifier.padding(padding).fillMaxSize(),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      // During loading only the spinner replaces the content; ActionButton below is still drawn
      // with whatever button state the state holds.
      if (state.isLoading) {
        // weight(1f) gives this area all height left over after ActionButton, which keeps the
        // button at the bottom of the screen.
        Box(
          modifier = Modifier.weight(1f),
          contentAlignment = Alignment.Center
        ) {
          CircularProgressIndicator(modifier = Modifier.testTag("storage_detail_loading"))
        }
      } else {
        // Same weight as the loading box, so only this column scrolls and the action button stays
        // fixed below it.
        Column(
          modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start
        ) {
          Spacer(Modifier.height(8.dp))

          // Unsized rows come first and sized rows second, each in its own card; both share the
          // same category callback.
          CategoryCard(
            rows = state.unsizedRows,
            isSelectionMode = state.isSelectionMode,
            onCategoryToggle = onCategoryToggle
          )
          CategoryCard(
            rows = state.sizedRows,
            isSelectionMode = state.isSelectionMode,
            onCategoryToggle = onCategoryToggle
          )

          SettingsCardSurface(modifier = Modifier.padding(vertical = 8.dp)) {
            // The total row goes to onTotalToggle rather than the category callback, because it
            // carries no category to report.
            DetailRow(
              row = state.totalRow,
              isSelectionMode = state.isSelectionMode,
              onCheckedChange = onTotalToggle
            )
          }

          // The review button is hidden while selection mode is on, so it cannot be pressed during
          // a selection.
          AnimatedVisibility(visible = !state.isSelectionMode) {
            FilledButton(
              text = stringResource(R.string.preferences__storage__review_storage),
              onClick = onReviewStorage,
              modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .testTag("storage_detail_review_button")
            )
          }

          Spacer(Modifier.height(16.dp))
        }
      }

      ActionButton(state = state, onClick = onActionClick)
    }
  }
}

@Composable
fun CategoryCard(
  rows: List<StorageDetailRow>,
  isSelectionMode: Boolean,
  onCategoryToggle: (StorageDetailCategory, Boolean) -> Unit
) {
  SettingsCardSurface(modifier = Modifier.padding(vertical = 8.dp)) {
    // A divider is drawn only before rows after the first, so n rows get n-1 dividers; an empty
    // list leaves an empty card.
    rows.forEachIndexed { index, row ->
      if (index > 0) {
        HorizontalDivider(
          modifier = Modifier.padding(start = RowHorizontalPadding)
        )
      }
      // A row whose category is null ignores checkbox changes here, because the let block never
      // runs.
      DetailRow(
        row = row,
        isSelectionMode = isSelectionMode,
        onCheckedChange = { checked -> row.category?.let { onCategoryToggle(it, checked) } }
      )
    }
  }
}

@Composable
fun DetailRow(
  row: StorageDetailRow,
  isSelectionMode: Boolean,
  onCheckedChange: (Boolean) -> Unit
) {
  // Rows without a category represent the total row
  val tagSuffix = row.category?.name?.lowercase() ?: "total"
  // Tags use the lowercased enum name, e.g. a category named IMAGES gives
  // "storage_detail_row_images", and a null category gives "storage_detail_row_total".
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .testTag("storage_detail_row_$tagSuffix")
      .padding(horizontal = RowHorizontalPadding, vertical = 12.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    Column(
      modifier = Modifier.weight(1f),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      // A null category falls back to the all-messages label, matching the total row.
      SettingsRowTitle(
        stringResource(
          row.category?.labelRes ?: R.string.storage_management_details_activity__all_messages
        )
      )
      Spacer(Modifier.height(2.dp))
      SettingsRowDescription(
        row.count.toString(),
        modifier = Modifier.testTag("storage_detail_count_$tagSuffix")
      )
    }

    // The size text appears only when prettySize is non-null, so unsized rows show just their
    // count.
    row.prettySize?.let { prettySize ->
      SettingsRowDescription(
        prettySize,
        modifier = Modifier.testTag("storage_detail_size_$tagSuffix")
      )
    }

    // The checkbox slides in only in selection mode. It keeps no local state, so it shows
    // row.checked until the caller updates the state.
    AnimatedVisibility(visible = isSelectionMode) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        Spacer(Modifier.width(8.dp))
        Checkbox(
          checked = row.checked,
          onCheckedChange = onCheckedChange,
          modifier = Modifier.testTag("storage_detail_checkbox_$tagSuffix"),
          enabled = row.enabled
        )
      }
    }
  }
}

@Composable
fun ActionButton(
  state: StorageDetailsUiState,
  onClick: () -> Unit
) {
  // Every state except MANAGE counts as a delete state, so DISABLED still gets the delete label
  // and tag but is drawn greyed out and disabled.
  val isDeleteState = state.buttonState != StorageDeleteButtonState.MANAGE

  val enabled = state.buttonState != StorageDeleteButtonState.DISABLED
  // This when covers all three button states, so a new enum value would fail to compile until it
  // is handled here.
  val (contentColor, iconRes) = when (state.buttonState) {
    StorageDeleteButtonState.MANAGE -> MaterialTheme.colorScheme.primary to R.drawable.ic_settings_blue_24dp
    StorageDeleteButtonState.DELETE -> MaterialTheme.colorScheme.error to R.drawable.ic_delete_red_24dp
    StorageDeleteButtonState.DISABLED -> MaterialTheme.colorScheme.onSurfaceVariant to R.drawable.ic_delete_gray_24dp
  }
  Surface(color = MaterialTheme.colorScheme.surface) {
    TextButton(
      onClick = onClick,
      modifier = Modifier
        .fillMaxWidth()
        .testTag(
          if (isDeleteState) {
            "storage_detail_delete_button"
          } else {
            "storage_detail_manage_button"
          }
        ),
      enabled = enabled
    ) {
      Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        // Color.Unspecified keeps the drawable's own colours, so the icon colour comes from the
        // resource chosen above and contentColor affects only the text.
        Icon(painterResource(iconRes), null, modifier = Modifier.size(24.dp), tint = Color.Unspecified)
        Spacer(Modifier.width(20.dp))
        Text(
          if (isDeleteState) {
            // Formats the selected total size into the delete label.
            stringResource(R.string.StorageManagementDetailsActivity_s_detele_messages, state.selectedPrettySize)
          } else {
            stringResource(R.string.StorageManagementDetailsActivity_manage_messages)
          },
          color = contentColor,
          fontSize = 16.sp,
          fontWeight = FontWeight.Medium
        )
      }
    }
  }
}
