/*
 * Holds one option row: its name, vote count, top-vote flag, nested entries and expand state. For
 * DiffUtil, the name identifies a row; contents also compare the flags, the vote count and the
 * number of nested entries.
 */
package org.velreno.securesms.poll

data class PollDetailModel (
  val optionName: String = "",
  val voteCount: Int = 0,
  val highestVote: Boolean = false,
  val pollDetailOptionsWrapperModel: PollDetailOptionsWrapperModel = PollDetailOptionsWrapperModel(),
  val isExpanded: Boolean = false,
  ) {
  fun areItemsTheSame(newItem: PollDetailModel): Boolean {
    return newItem.optionName == this.optionName
  }

  fun areContentsTheSame(newItem: PollDetailModel): Boolean {
    return newItem.optionName == this.optionName
        && newItem.voteCount == this.voteCount
        && newItem.highestVote == this.highestVote
        && newItem.isExpanded == this.isExpanded
        && newItem.pollDetailOptionsWrapperModel.pollDetailOptionsModelList.size == this.pollDetailOptionsWrapperModel.pollDetailOptionsModelList.size
  }
}
