/*
 * Collects the selected thread ids into a set, which drops duplicates, and passes them to the
 * thread database to pin in one call.
 */
package org.velreno.securesms.v2.scenes.conversation_list.presentation

import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel

fun pinThreadsInDatabase(viewModel: ConversationListViewModel, selectedThreads: MutableList<ConversationListModel>) {
    val ids = selectedThreads.map { it.threadID }.toSet()
    DatabaseFactory.getThreadDatabase(viewModel.application).pinConversations(ids)
}
