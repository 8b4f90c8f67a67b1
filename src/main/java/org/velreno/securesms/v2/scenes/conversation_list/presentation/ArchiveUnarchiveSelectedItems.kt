/*
 * Archives or unarchives the given conversations through the view model, picked by baseAction,
 * then dismisses the progress dialog.
 */
package org.velreno.securesms.v2.scenes.conversation_list.presentation

import org.velreno.securesms.components.AppProgressDialog
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel

suspend fun archiveUnarchiveSelectedItems(
    baseAction: Boolean,
    model: ConversationListViewModel,
    chatItems: List<ConversationListModel>,
    progressDialog: AppProgressDialog,
) {

    if (baseAction) {
        model.archiveSelectedItems(chatItems)
    } else {
        model.unarchiveSelectedItems(chatItems)
    }
    // The dialog closes only after the suspending view-model call has returned.
    progressDialog.dismiss()
}
