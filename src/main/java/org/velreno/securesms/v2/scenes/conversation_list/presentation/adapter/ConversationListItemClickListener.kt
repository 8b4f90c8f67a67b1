package org.velreno.securesms.v2.scenes.conversation_list.presentation.adapter

import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel

/**
 * What a tap on each kind of conversation list row reports: a thread (short and long), the
 * archive row, a filter button and the manage-favorites button.
 */
interface ConversationListItemClickListener {
    fun conversationListItemShortClick(conversationListItem: ConversationListModel)
    fun conversationListItemLongClick(conversationListItem: ConversationListModel)
    fun conversationListArchivedItemClick(conversationListItem: ConversationListModel)
    fun conversationListChatFilterItemClick(conversationListItem: ConversationListModel)
    fun conversationListFavoriteButtonItemClick(conversationListItem: ConversationListModel)
}
