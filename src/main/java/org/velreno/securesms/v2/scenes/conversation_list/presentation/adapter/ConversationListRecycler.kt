@file:JvmName("ConversationListAdapterKt")

package org.velreno.securesms.v2.scenes.conversation_list.presentation.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel

/**
 * Binds the conversation list's items to its recycler view: the adapter is made on first use
 * with the fragment's click listener, then each new list is submitted to it.
 */
fun conversationListRecycler(
    recyclerView: RecyclerView,
    items: List<ConversationListModel>?,
    listener: ConversationListItemClickListener?
) {
    if (recyclerView.adapter == null && listener != null) {
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = ConversationListAdapter(listener)
    }
    (recyclerView.adapter as? ConversationListAdapter)?.submitList(items?.toList())
}
