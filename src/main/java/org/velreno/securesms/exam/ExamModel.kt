package org.velreno.securesms.exam

/**
 * Local exam record.
 *
 * address: group or channel id as supplied by GroupUtil.
 * content: decoded exam content.
 * dueDate: optional deadline, null when not set.
 * status: ExamStatus ordinal.
 * timestamp: creation timestamp from the exam operation.
 */
data class ExamModel(
  val uuid: String,
  val address: String,
  val isChannel: Boolean,
  val content: String,
  val dueDate: Long?,
  val status: Int,
  val timestamp: Long,
  val isCreator: Boolean,
  val localAnswers: String,
  val submitted: Boolean,
  val version: Int
)
