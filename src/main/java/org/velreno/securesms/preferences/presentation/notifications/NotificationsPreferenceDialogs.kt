/*
 * Shows the single-choice picker for a notifications row, taking both its title and its options
 * from dialog.rowId and marking dialog.selected as the current choice. The picked value and any
 * dismissal go back to the caller through the callbacks.
 */
package org.velreno.securesms.preferences.presentation.notifications

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.velreno.securesms.components.compose.AppSingleChoiceDialog

/** Single-select picker dialog for a notifications preference row. */
@Composable
fun SingleChoiceDialog(
    dialog: SingleChoiceDialogState,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    AppSingleChoiceDialog(
        title = stringResource(dialog.rowId.titleRes()),
        options = choiceOptions(dialog.rowId),
        selected = dialog.selected,
        testTagPrefix = "notifications",
        onSelect = onSelect,
        onDismiss = onDismiss,
    )
}
