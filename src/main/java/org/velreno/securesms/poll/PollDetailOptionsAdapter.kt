/*
 * Fills the voter list of one poll option through a ListAdapter. DIFF compares old and new lists,
 * so a submitted list only rebinds the rows that changed. Each row's data-binding object gets the
 * voter and vote time and is flushed at once.
 */
package org.velreno.securesms.poll

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.velreno.securesms.databinding.RowPollDetailOptionItemBinding

/**
 * The voters of one option in the poll detail list: avatar, name and the time of the vote.
 */
class PollDetailOptionsAdapter(private val context: Context) :
  ListAdapter<PollDetailOptionsModel, PollDetailOptionsAdapter.ViewHolder>(DIFF) {

  companion object {
    private val DIFF = object : DiffUtil.ItemCallback<PollDetailOptionsModel>() {
      // A voter is identified by recipient address, so the same person with a new vote time counts
      // as a changed row, not a new one.
      override fun areItemsTheSame(oldItem: PollDetailOptionsModel, newItem: PollDetailOptionsModel): Boolean =
        oldItem.recipient.address == newItem.recipient.address

      // Data-class equality compares both recipient and date.
      override fun areContentsTheSame(oldItem: PollDetailOptionsModel, newItem: PollDetailOptionsModel): Boolean =
        oldItem == newItem
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    // attachToParent is false because RecyclerView adds the row view itself.
    return ViewHolder(RowPollDetailOptionItemBinding.inflate(LayoutInflater.from(context), parent, false))
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val model = getItem(position)
    holder.item.setRecipient(model.recipient)
    holder.item.setDate(model.date)
    // Applies the bindings now instead of on the next frame, so a recycled row never shows the
    // previous voter.
    holder.item.executePendingBindings()
  }

  inner class ViewHolder(val item: RowPollDetailOptionItemBinding) : RecyclerView.ViewHolder(item.root)
}
