package org.velreno.securesms.poll

import org.velreno.securesms.recipients.Recipient

/**
 * One voter of an option in the poll detail list, with the time of the vote as shown.
 */
data class PollDetailOptionsModel(
  val recipient: Recipient,
  val date: String
)
