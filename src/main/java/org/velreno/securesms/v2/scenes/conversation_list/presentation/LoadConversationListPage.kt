/*
 * Reads one page of conversation rows from a cursor and merges it into the view model's list. Rows
 * get typing state, media icons and recipient listeners. The count of ordinary unpinned rows
 * decides whether more pages remain. On the main dispatcher the list is replaced or appended to,
 * and threadIdToIndexMap is kept equal to list positions. Earlier selections are restored, the
 * cursor is closed, and the loading flags and signal are cleared.
 */
package org.velreno.securesms.v2.scenes.conversation_list.presentation

import android.database.Cursor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.velreno.securesms.v2.dal.ConversationListReader
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel
import org.velreno.securesms.v2.scenes.conversation_list.domain.GetMediaTypeIcon

private suspend fun loadConversationListPage(
    viewModel: ConversationListViewModel,
    cursor: Cursor,
    limit: Int,
    unpinnedItemCount: Ref.IntRef,
    newItems: java.util.ArrayList<ConversationListModel>,
    resetPagination: Boolean,
    silentLoad: Boolean
) {
    ConversationListReader(viewModel.application, cursor).use { reader ->
        while (reader.getNext()) {
            val item = reader.getCurrent()
            // Typing state is keyed by thread id: the pair's first value is the typing flag, the
            // second the typing recipients.
            val typingData = viewModel.typingCache[item.threadID]
            if (typingData != null) {
                item.typing = typingData.first
                item.typingRecipients = typingData.second
            }
            newItems.add(item)

            // Rows with these two thread ids, distribution type 3 or the pinned flag do not count
            // toward the page size.
            if (item.threadID != -101L && item.threadID != -102L && item.distributionType != 3 && !item.pinned) {
                unpinnedItemCount.element++
            }
        }
    }
    // Fewer countable rows than the limit ends pagination, e.g. limit 20 with 12 counted rows sets
    // hasMoreItems false. A limit of 0 never changes it. The counter is a caller-owned Ref, so it
    // keeps whatever value it held before this call.
    if (limit > 0 && unpinnedItemCount.element < limit) {
        viewModel.hasMoreItems = false
    }

    for (item in newItems) {
        item.mediaTypeIcon = GetMediaTypeIcon.execute(item)
    }
    for (item in newItems) {
        item.recipient?.addListener(viewModel)
    }
    viewModel.getUnreadCount()

    // The list, the index map and the LiveData values are only changed on the main dispatcher.
    withContext(Dispatchers.Main) {
        if (resetPagination) {
            // On reset, newItems itself becomes the list, and the index map is rebuilt from
            // scratch.
            viewModel.conversationList = newItems
            viewModel.threadIdToIndexMap.clear()
            for ((index, convo) in viewModel.conversationList.withIndex()) {
                viewModel.threadIdToIndexMap[convo.threadID] = index
            }

        } else {
            // Rows whose thread id is already mapped are dropped, so an overlapping page adds no
            // duplicates.
            val newUniqueItems: MutableList<ConversationListModel> = mutableListOf()
            for (item in newItems) {
                if (!viewModel.threadIdToIndexMap.containsKey(item.threadID)) {
                    newUniqueItems.add(item)
                }
            }
            val startPosition = viewModel.conversationList.size
            viewModel.conversationList.addAll(newUniqueItems)

            for ((index, convo) in newUniqueItems.withIndex()) {
                // Indices are offset by the old list size, e.g. 30 existing rows plus 5 new ones
                // map to 30..34.
                viewModel.threadIdToIndexMap[convo.threadID] = index + startPosition
            }
        }

        viewModel.loadedItemCount = viewModel.conversationList.size
        // Selection is read from the previously published items and reapplied to the new models by
        // thread id.
        val previouslySelectedItems = viewModel._conversationListItems.value?.filter { it.selected }
        if (!previouslySelectedItems.isNullOrEmpty()) {
            for (item in previouslySelectedItems) {
                viewModel.threadIdToIndexMap[item.threadID]
                    ?.let { viewModel.conversationList[it].selected = true }
            }
        }

       if (!silentLoad) {
           viewModel.getChatFilterTabList(viewModel.chatFilterLastPosition, viewModel.archived.value)
       }

        viewModel.setShowNoArchiveMessageView()
        // The cursor is closed only here, after reading and merging are done.
        cursor.close()
        viewModel.isCursorClosed.value = cursor.isClosed
        if (!silentLoad) {
            viewModel.returnMessageToView.value = "CONVERSATIONS_UPDATED"
        }
        viewModel.isLoadingMore = false
        viewModel.paginationLoading.value = false
        // Completing and then clearing the signal releases any waiter on this load, so the next
        // load needs a new signal.
        viewModel.loadMoreSignal?.complete(Unit)
        viewModel.loadMoreSignal = null
    }
}
