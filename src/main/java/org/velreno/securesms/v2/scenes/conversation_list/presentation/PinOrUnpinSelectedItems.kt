/*
 * Pins or unpins the selected conversations through the view model and reports the outcome as a
 * message key on returnMessageToView.
 */
package org.velreno.securesms.v2.scenes.conversation_list.presentation

import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel

internal suspend fun pinOrUnpinSelectedItems(
    pin: Boolean,
    selectedThreads: MutableList<ConversationListModel>,
    viewModel: ConversationListViewModel
) {
    // At most 3 conversations can be pinned
    if (pin && selectedThreads.size + viewModel.getAllPinnedConversationCount() > 3) {
        // With 2 already pinned, selecting 2 gives 4, so nothing is pinned and only this key is
        // posted.
        viewModel.returnMessageToView.value = "VIEW_MESSAGE_MAXIMUM_PINNED_CONVERSATIONS"
        return
    }
    if (pin) {
        viewModel.pinSelectedItems(selectedThreads)
    } else {
        viewModel.unpinSelectedItems(selectedThreads)
    }
    viewModel.returnMessageToView.value = "CONVERSATIONS_PINNED"
}
