/*
 * Shows a poll's details in a RecyclerView: a header row with the question and a vote ratio, then
 * one row per option with its name, vote count, a rank icon for the top vote and a nested list of
 * entries. The question and counts come through the constructor, and the option rows arrive as
 * PollDetailModel items through submitList. Expanding or collapsing a row copies its model with
 * the flag flipped and resubmits the whole list. DiffUtil then uses the model's own comparison
 * methods to decide which rows rebind.
 */
package org.velreno.securesms.poll

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.msb.vatan.R
import org.velreno.securesms.databinding.RowPollDetailHeaderItemBinding
import org.velreno.securesms.databinding.RowPollDetailItemBinding

class PollDetailAdapter(
  private val context: Context,
  private val question: String,
  private val memberCount: Int,
  private val votedMemberCount: Int,
) :
  ListAdapter<PollDetailModel, RecyclerView.ViewHolder>(PollDetailAdapterDiffUtil) {

  companion object {
    /**
     * Both checks go to PollDetailModel, so a row is identified by its option name, and a change
     * to isExpanded counts as a content change that rebinds the row.
     */
    private val PollDetailAdapterDiffUtil =
      object : DiffUtil.ItemCallback<PollDetailModel>() {
        override fun areItemsTheSame(
          oldItem: PollDetailModel,
          newItem: PollDetailModel
        ): Boolean {
          return oldItem.areItemsTheSame(newItem)
        }

        override fun areContentsTheSame(
          oldItem: PollDetailModel,
          newItem: PollDetailModel
        ): Boolean {
          return oldItem.areContentsTheSame(newItem)
        }
      }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    // View type 0 inflates the header layout and 1 the option layout, matching getItemViewType;
    // any other value throws.
    return when(viewType) {
      0 -> {
        PollDetailHeaderViewHolder(
          RowPollDetailHeaderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
      }
      1 -> {
        PollDetailViewHolder(
          RowPollDetailItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
      }
      else -> {
        throw IllegalArgumentException("Unknown viewType: $viewType")
      }
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is PollDetailHeaderViewHolder) {
      holder.item.rowPollDetailQuestionTextView.text = question
      holder.item.rowPollDetailRatioTextView.text = context.getString(R.string.PollDetailAdapter__vote_ratio, memberCount, votedMemberCount)
    } else if (holder is PollDetailViewHolder) {
      val model = currentList[position]

      holder.item.rowPollDetailOptionTextView.text = model.optionName
      holder.item.rowPollDetailCountTextView.text = context.getString(R.string.PollDetailAdapter__vote_count, model.voteCount)
      holder.item.rowPollDetailRankImageView.visibility = if(model.highestVote) View.VISIBLE else View.GONE

      // Collapsed rows show at most five voters.
      val options = model.pollDetailOptionsWrapperModel.pollDetailOptionsModelList
      val hasMore = options.size > 5
      // This is negative with five or fewer entries, but it is read only when hasMore is true; for
      // example, 8 entries give 3 hidden.
      val hiddenCount = options.size - 5

      holder.item.rowPollDetailShowMore.let { textView ->
        when {
          hasMore && !model.isExpanded -> {
            textView.visibility = View.VISIBLE
            textView.text = textView.context.getString(R.string.show_more_with_count, hiddenCount)
          }
          // This is reached only when the row is expanded with more than five entries, so the
          // toggle offers to collapse; five or fewer entries hide it.
          options.size > 5 -> {
            textView.visibility = View.VISIBLE
            textView.text = textView.context.getString(R.string.show_less)
          }
          else -> textView.visibility = View.GONE
        }
      }

      // A collapsed row passes the first five entries and an expanded row the full list, so 8
      // entries show either 5 or 8.
      val optionsToShow = if (model.isExpanded) options else options.take(5)

      // A new nested adapter is made on every bind, so a recycled holder keeps no entries from its
      // previous row.
      val optionsAdapter = PollDetailOptionsAdapter(context)
      holder.item.rowPollDetailRecyclerView.adapter = optionsAdapter
      holder.item.rowPollDetailRecyclerView.setHasFixedSize(true)
      optionsAdapter.submitList(optionsToShow)

      // The listener captures this bind's model and position; the rebind that follows a toggle
      // replaces it.
      holder.item.rowPollDetailShowMore.setOnClickListener {
        toggle(model, position)
      }
    }
  }

  /**
   * The model is copied with the flag flipped rather than changed in place, because DiffUtil
   * compares the old and new instances. The copy is written into a new copy of currentList at the
   * given position, and that list is submitted. The two branches differ only in the flag value.
   */
  fun toggle(model: PollDetailModel, position: Int) {

    if(model.isExpanded) {
      val updatedModel = model.copy(isExpanded = false)
      val newList = currentList.toMutableList()
      newList[position] = updatedModel
      submitList(newList)
    } else {
      val updatedModel = model.copy(isExpanded = true)
      val newList = currentList.toMutableList()
      newList[position] = updatedModel
      submitList(newList)
    }
  }

  inner class PollDetailViewHolder (
    val item: RowPollDetailItemBinding
  ) : RecyclerView.ViewHolder(item.root)

  inner class PollDetailHeaderViewHolder(
    val item: RowPollDetailHeaderItemBinding
  ) : RecyclerView.ViewHolder(item.root)

  // The first row is the poll header, the rest are options.
  override fun getItemViewType(position: Int): Int {
    /**
     * Only position 0 is the header; every later position is an option row.
     */
    return if (position in 0..0) 0 else 1
  }
}
