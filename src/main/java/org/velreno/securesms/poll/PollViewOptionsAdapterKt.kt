/*
 * Returns the poll options adapter for a RecyclerView, reusing the attached one when present. On
 * reuse only the options are replaced through setNewOptions; the flags, selected items and
 * listener from its creation stay. Otherwise a new adapter is attached with fixed size.
 */
@file:JvmName("PollViewOptionsAdapterKt")

package org.velreno.securesms.poll

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import org.velreno.securesms.database.model.MessageRecord

fun getOrCreatePollViewOptionsAdapter(
    context: Context,
    recyclerView: RecyclerView,
    options: List<PollOption>,
    isMultiSelect: Boolean,
    selectedConversationItems: Set<MessageRecord>,
    isOutgoing: Boolean,
    pollViewClickListener: PollViewOptionsAdapter.PollViewClickListener
): PollViewOptionsAdapter {
    if (recyclerView.adapter != null && recyclerView.adapter is PollViewOptionsAdapter) {
        (recyclerView.adapter as PollViewOptionsAdapter).setNewOptions(options)
    } else {
        recyclerView.adapter = PollViewOptionsAdapter(
            context,
            options,
            isMultiSelect,
            isOutgoing,
            selectedConversationItems,
            pollViewClickListener
        )
        recyclerView.setHasFixedSize(true)
    }

    return (recyclerView.adapter as PollViewOptionsAdapter)
}
