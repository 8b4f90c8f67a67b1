@file:JvmName("PollDetailAdapterKt")

package org.velreno.securesms.poll

import androidx.recyclerview.widget.RecyclerView

/**
 * Binds the poll detail to its list: a header row with the question and the counts, then one row
 * per option. A null model leaves the list as it is.
 */
fun pollPollDetailRecycler(recyclerView: RecyclerView, model: PollDetailWrapperModel?) {
  if (model == null) return
  val adapter = PollDetailAdapter(recyclerView.context, model.question, model.memberCount, model.votedMemberCount)
  recyclerView.adapter = adapter
  // Position 0 is the header; its placeholder is never shown as an option.
  adapter.submitList(listOf(PollDetailModel()) + model.pollDetailModelList)
}
