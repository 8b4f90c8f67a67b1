/*
 * Bundles a poll's question, member counts and option rows together.
 */
package org.velreno.securesms.poll

data class PollDetailWrapperModel(
  val question: String = "",
  val memberCount: Int = 0,
  val votedMemberCount: Int = 0,
  val pollDetailModelList: List<PollDetailModel> = emptyList(),
)
