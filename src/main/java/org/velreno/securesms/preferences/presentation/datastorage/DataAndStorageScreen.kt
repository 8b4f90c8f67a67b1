/*
 * Renders the Data & Storage settings home as a scrollable column with two section cards: one
 * leading to storage management and one with a row per media auto-download network.
 * DataAndStorageScreen only draws what DataAndStorageUiState holds and reports every tap as a
 * DataStorageRowId through the single onRowClick callback, leaving navigation to the caller. Each
 * card goes through DataStorageCard to SettingsCard, each row is a NavigationRow tagged via
 * DataStorageRowId.testTag(), and summaryText turns a network's MediaSummary into its displayed
 * line.
 */
package org.velreno.securesms.preferences.presentation.datastorage

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp

import org.msb.vatan.R
import org.velreno.securesms.components.compose.SettingsCard
import org.velreno.securesms.components.compose.SettingsCardDefaults
import org.velreno.securesms.components.compose.SettingsRowDescription
import org.velreno.securesms.components.compose.SettingsRowTitle

/** Horizontal padding shared by the rows and the divider inset. */
internal val RowHorizontalPadding = 16.dp

/**
 * Data & Storage home screen: Manage Storage + per-network auto-download summary rows.
 */
@Composable
internal fun DataAndStorageScreen(
  state: DataAndStorageUiState,
  onRowClick: (DataStorageRowId) -> Unit
) {
  // Setting testTagsAsResourceId exposes every testTag below as a resource id, so UI automation
  // outside Compose can find rows by those tags.
  Scaffold(
    modifier = Modifier.semantics { testTagsAsResourceId = true },
    containerColor = MaterialTheme.colorScheme.background
  ) { innerPadding ->
    Column(
      modifier = Modifier
        .padding(innerPadding)
        .verticalScroll(rememberScrollState())
        .fillMaxSize()
    ) {
      // The 8dp spacer plus the first card's own 8dp vertical padding puts 16dp above the first
      // card title.
      Spacer(modifier = Modifier.height(8.dp))

      DataStorageCard(titleRes = R.string.preferences__graph_title, iconRes = R.drawable.ic_manage_storage_24) {
        // The row tag here comes out as "data_storage_manage_storage". Remembering the lambda
        // keyed on onRowClick keeps one instance across recompositions until the callback itself
        // changes.
        NavigationRow(
          title = stringResource(R.string.preferences__storage),
          rowTag = DataStorageRowId.MANAGE_STORAGE.testTag(),
          onClick = remember(onRowClick) { { onRowClick(DataStorageRowId.MANAGE_STORAGE) } }
        )
      }

      DataStorageCard(
        titleRes = R.string.preferences_chats__media_auto_download,
        iconRes = R.drawable.ic_device_data_saver_24dp
      ) {
        // Rows follow the declaration order of the entries, and the index check draws dividers
        // only between rows, so three networks would get two dividers.
        MediaDownloadNetwork.entries.forEachIndexed { index, network ->
          if (index > 0) {
            // Start-inset divider between consecutive network rows.
            HorizontalDivider(
              modifier = Modifier.padding(start = RowHorizontalPadding)
            )
          }
          // A network missing from mediaSummaries shows the None text instead of failing, so the
          // state may leave networks out.
          val summary = state.mediaSummaries[network] ?: MediaSummary.None
          // The remember key also includes network, because the lambda captures it and each row
          // must report its own id.
          NavigationRow(
            title = stringResource(network.labelRes()),
            rowTag = network.rowId().testTag(),
            summary = summaryText(summary),
            onClick = remember(onRowClick, network) { { onRowClick(network.rowId()) } }
          )
        }
      }

      // The 24dp bottom spacer keeps the last card clear of the scroll end.
      Spacer(modifier = Modifier.height(24.dp))
    }
  }
}

/**
 * Clickable row with a title, an optional summary and a trailing chevron.
 *
 * The summary, when present, gets the test tag `<rowTag>_summary`.
 */
@Composable
internal fun NavigationRow(
  title: String,
  rowTag: String,
  summary: String? = null,
  onClick: () -> Unit
) {
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .testTag(rowTag)
      .clickable(onClick = onClick)
      .padding(horizontal = RowHorizontalPadding, vertical = SettingsCardDefaults.rowVerticalPadding),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically
  ) {
    // Weight 1f gives the text column all width left after the spacer and chevron, so long
    // summaries wrap rather than push the chevron out.
    Column(modifier = Modifier.weight(1f)) {
      SettingsRowTitle(title)
      if (summary != null) {
        Spacer(modifier = Modifier.height(SettingsCardDefaults.rowTitleDescriptionGap))
        SettingsRowDescription(text = summary, modifier = Modifier.testTag("${rowTag}_summary"))
      }
    }
    Spacer(modifier = Modifier.width(12.dp))
    // The chevron has no content description because the row title already says where the tap
    // leads.
    Icon(
      painter = painterResource(R.drawable.ic_chevron_right_black_8dp),
      contentDescription = null,
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
  }
}

/**
 * Section card with a title and a leading icon, followed by the row(s).
 */
@Composable
internal fun DataStorageCard(
  titleRes: Int,
  iconRes: Int,
  content: @Composable ColumnScope.() -> Unit
) {
  // Each card adds 8dp above and below, so two adjacent cards sit 16dp apart.
  SettingsCard(
    title = stringResource(titleRes),
    iconRes = iconRes,
    modifier = Modifier.padding(vertical = 8.dp),
    content = content
  )
}

/** Summary text: none, all, or the comma-joined media type labels. */
@Composable
internal fun summaryText(summary: MediaSummary): String = when (summary) {
  // For Types, the labels keep the list's order and are joined with ", ": two types give "label1,
  // label2", and an empty list gives an empty string.
  MediaSummary.None -> stringResource(R.string.preferences_no_media)
  MediaSummary.All -> stringResource(R.string.preferences_all_media)
  is MediaSummary.Types -> summary.types.map { stringResource(it.labelRes()) }.joinToString(", ")
}

/**
 * Stable per-rowId test tag.
 */
internal fun DataStorageRowId.testTag(): String = "data_storage_${name.lowercase()}"
