/*
 * Gathers the thread IDs of the selected conversations and unpins them through the thread
 * database, using the view model's application as context.
 */
package org.velreno.securesms.v2.scenes.conversation_list.presentation

import android.app.Application
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel

internal fun unpinSelectedItems(
    selectedThreads: List<ConversationListModel>,
    viewModel: ConversationListViewModel
) {
    // toSet drops repeated IDs, so a thread listed twice is passed once.
    val threadIds = selectedThreads.map { it.threadID }.toSet()
    val threadDb = DatabaseFactory.getThreadDatabase(viewModel.getApplication<Application>())
    threadDb.unpinConversations(threadIds)
}
