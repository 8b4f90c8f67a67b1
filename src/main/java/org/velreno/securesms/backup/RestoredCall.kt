package org.velreno.securesms.backup

import org.prisanex.call.CallDirection
import org.prisanex.call.CallEndOrFailReason
import org.prisanex.call.CallState

/** A call decoded from a backup frame. */
data class RestoredCall(
  val roomId: String,
  val direction: CallDirection,
  val createdAt: Long,
  val startedAt: Long,
  val finishedAt: Long,
  val duration: String,
  val isConference: Boolean,
  val isVideoCall: Boolean,
  val participants: String,
  val state: CallState,
  val endReason: CallEndOrFailReason?,
  val groupId: String?,
  val caller: String?
)
