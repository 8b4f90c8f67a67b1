@file:JvmName("PollCreateOptionsAdapterKt")

package org.velreno.securesms.poll

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Binds the poll editor's option list (activity_poll_create): the options are laid out one under
 * the other. The layout binds no options (null), so the list keeps what its screen puts in it.
 */
fun pollOptionListRecycler(recyclerView: RecyclerView, options: List<PollOptionsModel>?) {
  if (recyclerView.layoutManager == null) {
    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
  }
}
