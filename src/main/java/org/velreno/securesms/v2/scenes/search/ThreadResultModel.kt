/*
 * Pairs a conversation-list entry with the search text it was found under. Two results count as
 * the same item when their thread IDs match, and as having the same contents only when both model
 * and search text are equal.
 */
package org.velreno.securesms.v2.scenes.search

import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel

data class ThreadResultModel(
    val conversationListModel: ConversationListModel,
    val searchText: String?,

    ) {
    fun areItemsTheSame(newItem:ThreadResultModel):Boolean{
        return newItem.conversationListModel.threadID==this.conversationListModel.threadID
    }
    fun areContentsTheSame(newItem:ThreadResultModel):Boolean{
        return (newItem.conversationListModel == this.conversationListModel &&
               newItem.searchText == this.searchText)
    }
}
