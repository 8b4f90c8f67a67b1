/*
 * Builds the storage-management screen from one immutable StorageManagementUiState and reports
 * every user action upward through callbacks, so the caller owns all data and sorting. A scrolling
 * list shows, in order, a summary card (three figures, an explanatory text, the category graph
 * with its legend and a review button), a header with a sort menu, and then either a spinner, an
 * empty message or one row per conversation. The only state kept here is whether the sort menu is
 * open. Each row looks up its Recipient through recipientFor and draws it with a classic Android
 * avatar view embedded in Compose. Test tags are exposed as resource IDs so UI tests can find the
 * parts by name.
 */
package org.velreno.securesms.storagemanagement

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import org.msb.vatan.R
import org.velreno.securesms.components.AvatarImageView
import org.velreno.securesms.components.compose.SettingsCard
import org.velreno.securesms.components.compose.SettingsRowDescription
import org.velreno.securesms.components.compose.SettingsRowTitle
import org.velreno.securesms.mms.GlideRequests
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.Util

/**
 * Compose content for the storage-management screen. Renders the overview card plus the
 * per-conversation list and resolves avatars via Glide + [AvatarImageView].
 */
@Composable
fun StorageManagementScreen(
    state: StorageManagementUiState,
    glideRequests: GlideRequests,
    recipientFor: (threadId: Long) -> Recipient?,
    onReviewStorage: () -> Unit,
    onSortSelected: (StorageSortType) -> Unit,
    onConversationClick: (StorageConversationUi) -> Unit
) {
  // Turning on testTagsAsResourceId here applies it to every descendant, so each testTag below can
  // be found as a resource ID by view-based test tools.
  Scaffold(
      modifier = Modifier.semantics { testTagsAsResourceId = true },
      containerColor = MaterialTheme.colorScheme.background
  ) { innerPadding ->
    LazyColumn(
        modifier = Modifier
            .padding(innerPadding)
            .fillMaxSize()
    ) {
      // Fixed string keys keep the lazy list's item identity stable across recompositions.
      // Conversation rows use Long thread IDs as keys, so they cannot clash with these strings,
      // but every threadId in the list must be unique or the lazy list throws.
      item(key = "overview") {
        StorageOverviewCard(state = state, onReviewStorage = onReviewStorage)
      }
      item(key = "conversations-header") {
        ConversationsHeader(
            sortType = state.sortType,
            onSortSelected = onSortSelected
        )
      }
      // Loading wins over the list: while isLoading is true, the spinner is shown even if
      // conversations already holds entries from an earlier load.
      if (state.isLoading) {
        item(key = "loading") { LoadingRow() }
      } else if (state.conversations.isEmpty()) {
        item(key = "empty") { EmptyRow() }
      } else {
        // Rows are built by index, and both the key lambda and the content read
        // state.conversations at that index, so the two always match for one state.
        items(
            count = state.conversations.size,
            key = { index -> state.conversations[index].threadId }
        ) { index ->
          val ui = state.conversations[index]
          // recipientFor runs each time a row recomposes and may return null; the null is passed
          // straight to the avatar view.
          ConversationRow(
              ui = ui,
              glideRequests = glideRequests,
              recipient = recipientFor(ui.threadId),
              onClick = { onConversationClick(ui) }
          )
        }
      }
      // Always added last, after the spinner, the empty text or the rows, so the list ends with
      // 48dp of blank space.
      item(key = "bottom-spacer") { Spacer(Modifier.height(48.dp)) }
    }
  }
}

/**
 * Every figure in this card is nullable, and null means "not yet known". Each figure therefore
 * renders independently and switches from the placeholder text to its value as soon as the state
 * carries it.
 */
@Composable
private fun StorageOverviewCard(
    state: StorageManagementUiState,
    onReviewStorage: () -> Unit
) {
  SettingsCard(
      title = stringResource(R.string.preferences__graph_title),
      iconRes = R.drawable.ic_manage_storage_24,
      modifier = Modifier.padding(vertical = 8.dp)
  ) {
    // Stat row: internal usage / size of all conversations / total messages count
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = RowHorizontalPadding, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
      // Driven by breakdown, the same object the graph uses, so this figure and the graph show
      // their values at the same moment.
      StatColumn(
          value = state.breakdown?.let { Util.getPrettyFileSize(it.totalBytes) },
          labelRes = R.string.preferences__storage__internal_occupation,
          testTag = "storage_stat_internal"
      )
      // Comes from its own nullable field, so it can show a size while the internal figure still
      // reads as calculating, or the reverse.
      StatColumn(
          value = state.conversationsTotalBytes?.let { Util.getPrettyFileSize(it) },
          labelRes = R.string.preferences__storage__size_all_conversation,
          testTag = "storage_stat_conversations"
      )
      // Shown as a raw toString with no grouping, so 12345 messages reads "12345".
      StatColumn(
          value = state.totalMessageCount?.toString(),
          labelRes = R.string.preferences__storage__total_messages_count,
          testTag = "storage_stat_messages"
      )
    }

    // Informative description
    Text(
        text = stringResource(R.string.preferences__storage__information),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = RowHorizontalPadding),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 12.sp,
        textAlign = TextAlign.Center
    )

    // Multi-category storage graph
    StorageGraph(
        breakdown = state.breakdown,
        modifier = Modifier
            .testTag("storage_graph")
            .padding(horizontal = 32.dp, vertical = 8.dp)
    )

    // Legend
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = RowHorizontalPadding),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
      // One legend entry for each StorageCategory, in declaration order, so adding a category adds
      // a dot and label here with no change to this code.
      StorageCategory.entries.forEach { LegendEntry(it) }
    }

    Spacer(Modifier.height(8.dp))
    // Separates the figures and graph above from the full-width review button below.
    HorizontalDivider()

    // Manage-storage clickable area
    TextButton(
        onClick = onReviewStorage,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("storage_review_button")
    ) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            painter = painterResource(R.drawable.ic_manage_storage_24),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Spacer(Modifier.width(12.dp))
        Text(
            text = stringResource(R.string.preferences__manage_storage_review_storage),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 16.sp
        )
      }
    }
  }
}

/**
 * A null value shows the calculating text at 14sp in place of the 20sp figure, and adds a
 * "_loading" suffix to the test tag, for example "storage_stat_messages_loading". Tests can wait
 * for the bare tag to know the value has arrived. The fixed 100dp width keeps the three columns
 * the same size under SpaceEvenly.
 */
@Composable
private fun StatColumn(value: String?, labelRes: Int, testTag: String) {
  Column(
      modifier = Modifier.width(100.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.CenterHorizontally
  ) {
    Text(
        text = value ?: stringResource(R.string.preferences__storage__calculating),
        modifier = Modifier.testTag(if (value == null) "${testTag}_loading" else testTag),
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = if (value == null) 14.sp else 20.sp,
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center
    )
    Spacer(Modifier.height(2.dp))
    Text(
        text = stringResource(labelRes),
        color = MaterialTheme.colorScheme.primary,
        fontSize = 12.sp,
        textAlign = TextAlign.Center
    )
  }
}

@Composable
private fun LegendEntry(category: StorageCategory) {
  Row(verticalAlignment = Alignment.CenterVertically) {
    // clip comes before background, so the category color fills only the 10dp circle and not a
    // square.
    Box(
        modifier = Modifier
            .size(10.dp)
            .clip(CircleShape)
            .background(colorResource(id = category.colorRes))
    )
    Spacer(Modifier.width(4.dp))
    Text(
        text = stringResource(category.labelRes),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 12.sp
    )
  }
}

@Composable
private fun ConversationsHeader(
    sortType: StorageSortType,
    onSortSelected: (StorageSortType) -> Unit
) {
  // Kept locally and not hoisted, so the menu closes if the header leaves composition, for example
  // after being scrolled out of the lazy list.
  var expanded by remember { mutableStateOf(false) }
  Row(
      modifier = Modifier
          .fillMaxWidth()
          .padding(horizontal = RowHorizontalPadding, vertical = 12.dp),
      verticalAlignment = Alignment.CenterVertically
  ) {
    // weight(1f) takes all free width, pushing the sort control to the row's end.
    Text(
        text = stringResource(R.string.preferences__chats_storage),
        modifier = Modifier.weight(1f),
        color = MaterialTheme.colorScheme.primary,
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium
    )
    // Wrapping the trigger and the menu in one Box anchors the DropdownMenu popup to the trigger
    // row.
    Box {
      Row(
          modifier = Modifier
              .testTag("storage_sort_button")
              .clickable { expanded = true },
          verticalAlignment = Alignment.CenterVertically
      ) {
        Text(
            text = stringResource(R.string.storage_management_details_activity__sort),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 16.sp
        )
        Spacer(Modifier.width(4.dp))
        Icon(
            painter = painterResource(android.R.drawable.ic_menu_sort_by_size),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary
        )
      }
      // The menu opens in a separate popup window outside the Scaffold's semantics tree, so the
      // resource-ID setting has to be applied again for the item tags to be found.
      DropdownMenu(
          expanded = expanded,
          onDismissRequest = { expanded = false },
          modifier = Modifier.semantics { testTagsAsResourceId = true }
      ) {
        // Each item closes the menu before it reports the choice, so the menu is already shut when
        // the caller reacts with a new state.
        DropdownMenuItem(
            text = { Text(text = stringResource(R.string.StorageManagement__sort_by_name)) },
            onClick = {
              expanded = false
              onSortSelected(StorageSortType.BY_NAME)
            },
            modifier = Modifier.testTag("storage_sort_by_name")
        )
        DropdownMenuItem(
            text = { Text(text = stringResource(R.string.StorageManagement__sort_by_size)) },
            onClick = {
              expanded = false
              onSortSelected(StorageSortType.BY_SIZE)
            },
            modifier = Modifier.testTag("storage_sort_by_size")
        )
      }
    }
  }
}

@Composable
private fun ConversationRow(
    ui: StorageConversationUi,
    glideRequests: GlideRequests,
    recipient: Recipient?,
    onClick: () -> Unit
) {
  // clickable comes before padding, so the whole row, padding included, reacts to taps. The test
  // tag tells group rows from direct rows.
  Row(
      modifier = Modifier
          .fillMaxWidth()
          .testTag(if (ui.isGroup) "storage_conversation_row_group" else "storage_conversation_row_direct")
          .clickable(onClick = onClick)
          .padding(horizontal = RowHorizontalPadding, vertical = 10.dp),
      verticalAlignment = Alignment.CenterVertically
  ) {
    // factory creates the AvatarImageView once per row. update runs again whenever the recipient
    // or glideRequests it reads change, so a reused row shows the new conversation's avatar.
    AndroidView(
        factory = { ctx -> AvatarImageView(ctx) },
        modifier = Modifier.size(40.dp),
        update = { view -> view.setAvatar(glideRequests, recipient, false) }
    )
    Spacer(Modifier.width(12.dp))
    // The title takes the remaining width, so the size text keeps its natural width at the end of
    // the row.
    SettingsRowTitle(
        text = ui.title,
        modifier = Modifier
            .weight(1f)
            .testTag("storage_conversation_title")
    )
    Spacer(Modifier.width(12.dp))
    // prettySize comes already formatted in the UI model; no formatting happens here.
    SettingsRowDescription(
        text = ui.prettySize,
        modifier = Modifier.testTag("storage_conversation_size")
    )
  }
}

@Composable
private fun LoadingRow() {
  Box(
      modifier = Modifier
          .fillMaxWidth()
          .padding(vertical = 48.dp),
      contentAlignment = Alignment.Center
  ) {
    // Tests use the "storage_loading" tag to detect the loading branch of the list.
    CircularProgressIndicator(modifier = Modifier.testTag("storage_loading"))
  }
}

@Composable
private fun EmptyRow() {
  // Reached only when loading is finished and the conversation list is empty.
  Text(
      text = stringResource(R.string.preferences_storage_no_conversation),
      modifier = Modifier
          .fillMaxWidth()
          .padding(horizontal = RowHorizontalPadding, vertical = 48.dp)
          .testTag("storage_empty"),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      fontSize = 18.sp,
      textAlign = TextAlign.Center
  )
}

/**
 * Shared horizontal inset for the figures, description, legend, header, rows and empty text, so
 * changing it moves all of them together.
 */
private val RowHorizontalPadding = 16.dp
