package org.velreno.securesms.backup

/** Plain projection of one calls row. */
data class CallRow(
  val roomId: String?,
  val direction: Int,
  val createdAt: Long,
  val startedAt: Long,
  val finishedAt: Long,
  val isConference: Boolean,
  val isVideoCall: Boolean,
  val participants: String?,
  val state: String?,
  val endReason: String?,
  val groupId: String?,
  val caller: String?
)
