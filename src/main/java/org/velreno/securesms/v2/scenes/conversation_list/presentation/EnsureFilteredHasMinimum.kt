package org.velreno.securesms.v2.scenes.conversation_list.presentation

import kotlinx.coroutines.withTimeoutOrNull

import org.velreno.securesms.v2.scenes.conversation_list.data.ChatFilterType
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel

/**
 * Keep loading pages until the filtered result has at least [nextPageCount] items, no more items
 * are available or the filter changes. Each page load is waited on for at most 5 seconds.
 */
suspend fun ensureFilteredHasMinimum(
    nextPageCount: Int,
    model: ConversationListViewModel,
    currentFilter: ChatFilterType
) {
    // Recomputed on each pass, since every load adds items to conversationList.
    fun filteredCount(): Int = when (currentFilter) {
        ChatFilterType.MENTION -> model.conversationList.count { it.hasSelfMention }
        ChatFilterType.FAVORITES -> model.conversationList.count { it.isFavorite }
        // An unreadCount of -99 also counts as unread, besides any positive value.
        ChatFilterType.UNREAD -> model.conversationList.count { it.unreadCount > 0 || it.unreadCount == -99 }
        ChatFilterType.PERSONAL -> model.conversationList.count { it.recipient?.isGroupRecipient == false }
        ChatFilterType.GROUP -> model.conversationList.count { it.recipient?.isGroupRecipient == true }
        else -> model.conversationList.size
    }
    val minCount = nextPageCount
    // The filter check stops loading for a filter the user has already switched away from.
    while (
        filteredCount() < minCount &&
        model.hasMoreItems &&
        currentFilter == model.chatFilterLastPosition
    ) {
        // Requests the next page; the loop then waits for loadMoreSignal to confirm it.
        model.loadMoreConversations(true, 200)
        // Wait at most 5 s for the page to load
        val loaded = withTimeoutOrNull(5_000L) {
            model.loadMoreSignal?.await()
        }
        if (loaded == null) break // timed out or no load signal — stop looping
        if (!model.hasMoreItems) break // no more items to load
    }
}
