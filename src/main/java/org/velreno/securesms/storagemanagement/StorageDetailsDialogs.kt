/*
 * Builds the Compose alert dialogs for the storage details screen: confirming that messages be
 * cleared, asking whether favorite messages should be kept, asking whether to leave a group or
 * channel, and showing deletion progress. Each dialog wraps AppAlertDialog, takes its text from
 * string resources and gives every button a test tag. The dialogs hold no state. Callers decide
 * when to show them and receive the user's choice through onConfirm or onAnswer, while onDismiss
 * receives dismiss requests.
 */
package org.velreno.securesms.storagemanagement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import org.msb.vatan.R
import org.velreno.securesms.components.compose.AppAlertDialog
import org.velreno.securesms.components.compose.DialogAction

@Composable
fun ClearMessagesConfirmDialog(prettySize: String, messageCount: Int, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // prettySize and messageCount fill the body string's two format arguments in that order, with
    // the size first.
    AppAlertDialog(
        title = stringResource(R.string.StorageManagementDetailsActivity_clear_messages),
        testTag = "clear_messages_dialog",
        onDismissRequest = onDismiss,
        confirmAction = DialogAction(stringResource(R.string.StorageManagementDetailsActivity_clear), "clear_messages_confirm", onConfirm),
        dismissAction = DialogAction(stringResource(android.R.string.cancel), "clear_messages_cancel", onDismiss)
    ) { Text(text = stringResource(R.string.StorageManagementDetailsActivity_clear_s_d_messages, prettySize, messageCount)) }
}

@Composable
fun FavoriteMessagesDialog(onAnswer: (deleteStarred: Boolean) -> Unit, onDismiss: () -> Unit) {
    // There is no body text, so the title carries the question. The buttons report through
    // onAnswer, so a dismiss request that does not come from a button reaches only onDismiss and
    // gives no answer.
    AppAlertDialog(
        title = stringResource(R.string.ConversationListActivity_permission_approval_do_not_delete_favorite),
        testTag = "favorite_messages_dialog",
        onDismissRequest = onDismiss,
        confirmAction = DialogAction(stringResource(R.string.yes), "favorite_messages_yes") { onAnswer(true) },
        dismissAction = DialogAction(stringResource(R.string.no), "favorite_messages_no") { onAnswer(false) }
    )
}

@Composable
fun LeaveGroupDialog(isChannel: Boolean, onAnswer: (yes: Boolean) -> Unit, onDismiss: () -> Unit) {
    // Only the body text depends on isChannel; both cases use the same leave-group title.
    val resId = if (isChannel) {
        R.string.StorageManagementDetailsActivity_whould_you_like_to_quit_from_channel
    } else {
        R.string.StorageManagementDetailsActivity_whould_you_like_to_quit_from_group
    }
    AppAlertDialog(
        title = stringResource(R.string.ConversationActivity_leave_group),
        testTag = "leave_group_dialog",
        onDismissRequest = onDismiss,
        confirmAction = DialogAction(stringResource(R.string.yes), "leave_group_yes") { onAnswer(true) },
        dismissAction = DialogAction(stringResource(R.string.no), "leave_group_no") { onAnswer(false) }
    ) { Text(text = stringResource(resId)) }
}

@Composable
fun DeleteProgressDialog(percent: Int, cancellable: Boolean, onDismiss: () -> Unit) {
    // When cancellable is false, dismiss requests are ignored, back press is disabled and no close
    // button is passed. Clicks outside the dialog never dismiss it, even when cancellable is true.
    AppAlertDialog(
        title = stringResource(R.string.StorageManagementDetailsActivity_cleaning_thread),
        testTag = "delete_progress_dialog",
        onDismissRequest = { if (cancellable) onDismiss() },
        confirmAction = if (cancellable) DialogAction(stringResource(R.string.search_filter_close), "delete_progress_close", onDismiss) else null,
        properties = DialogProperties(dismissOnBackPress = cancellable, dismissOnClickOutside = false)
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = stringResource(R.string.StorageManagementDetailsActivity_s_please_wait))
            Spacer(Modifier.height(16.dp))
            // percent uses a 0 to 100 scale and is divided into the 0 to 1 fraction that the
            // indicator takes, so 45 fills 0.45 of the bar.
            LinearProgressIndicator(progress = { percent.toFloat() / 100f }, modifier = Modifier.fillMaxWidth())
        }
    }
}
