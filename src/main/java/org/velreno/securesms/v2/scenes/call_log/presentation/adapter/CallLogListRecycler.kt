@file:JvmName("CallLogListAdapterKt")

package org.velreno.securesms.v2.scenes.call_log.presentation.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Binds the call log's items (join-call entries and call rows) to its recycler view: the adapter
 * is made on first use with the fragment's click listener, then each new list is submitted to it.
 */
fun callLogListRecycler(
    recyclerView: RecyclerView,
    items: List<Any>?,
    listener: CallLogListItemClickListener?
) {
    if (recyclerView.adapter == null && listener != null) {
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = CallLogListAdapter(listener)
    }
    (recyclerView.adapter as? CallLogListAdapter)?.submitList(items?.toList())
}
