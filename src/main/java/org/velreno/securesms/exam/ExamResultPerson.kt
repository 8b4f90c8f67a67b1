package org.velreno.securesms.exam

import org.velreno.securesms.recipients.Recipient

/**
 * People list data class.
 *
 * @param address The recipient address
 * @param recipient The resolved Recipient object
 * @param name Display name
 * @param timestamp Formatted timestamp or null
 * @param score Score if submission found, null otherwise
 * @param answersJson Raw answers JSON if submission found, null otherwise
 */
data class ExamResultPerson(
  val address: String,
  val recipient: Recipient,
  val name: String,
  val timestamp: String?,
  val score: ExamScore?,
  val answersJson: String?
)
