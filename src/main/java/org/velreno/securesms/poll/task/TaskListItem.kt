/*
 * Holds one task row: its poll, timestamp, ownership flag and optional sender.
 */
package org.velreno.securesms.poll.task

import org.velreno.securesms.poll.PollModel

data class TaskListItem(
  val poll: PollModel,
  val timestamp: Long,
  val createdByMe: Boolean,
  val senderAddress: String?
)
