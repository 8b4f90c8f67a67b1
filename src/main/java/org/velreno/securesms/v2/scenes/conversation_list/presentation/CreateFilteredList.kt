/*
 * Builds the list shown for one filter tab from the view model's loaded conversations. A -103
 * entry goes first only when isArchived is exactly false, not null or true. The filter then
 * appends its matching conversations. For every filter but ALL, the entries with thread id -101 or
 * -102 or distribution type 3 are removed at the end.
 */
package org.velreno.securesms.v2.scenes.conversation_list.presentation

import org.velreno.securesms.v2.scenes.conversation_list.data.ChatFilterType
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel

fun createFilteredList(
    viewModel: ConversationListViewModel,
    isArchived: Boolean?,
    chatFilterType: ChatFilterType
): MutableList<ConversationListModel> {
    val filteredList = mutableListOf<ConversationListModel>()

    // Negative thread ids mark special list entries
    if (isArchived == false) filteredList += viewModel.createConversationListModel(
        -103L,
        chatFilterType
    )

    when (chatFilterType) {
        ChatFilterType.ALL -> {
            filteredList += viewModel.conversationList
        }
        ChatFilterType.UNREAD -> {
            filteredList += viewModel.conversationList.filter { (it.unreadCount > 0) || (it.unreadCount == -99) }
        }
        ChatFilterType.FAVORITES -> {
            filteredList += viewModel.conversationList.filter { it.isFavorite }
            // The size includes the -103 entry when it was added, so then one favorite is enough
            // to add the -104 entry; otherwise two favorites are needed.
            if (filteredList.size > 1)
                filteredList += viewModel.createConversationListModel(
                    -104L,
                    chatFilterType
                )
        }
        ChatFilterType.GROUP -> {
            // A null recipient fails both this check and the PERSONAL one, so it appears in
            // neither tab.
            filteredList += viewModel.conversationList.filter { it.recipient?.isGroupRecipient == true }
        }
        ChatFilterType.PERSONAL -> {
            filteredList += viewModel.conversationList.filter { it.recipient?.isGroupRecipient == false }
        }
        ChatFilterType.MENTION -> {
            filteredList += viewModel.conversationList.filter { it.hasSelfMention }
        }
    }
    if (chatFilterType != ChatFilterType.ALL)
        filteredList.removeAll { it.threadID == -101L || it.threadID == -102L || it.distributionType == 3 }

    return filteredList
}
