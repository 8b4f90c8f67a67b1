/*
 * Ties a message record to its list position; only read can change.
 */
package org.velreno.securesms.conversation

import org.velreno.securesms.database.model.MessageRecord

data class ReadUnreadMessageModel(
  val messageRecord: MessageRecord,
  val position: Int,
  var read: Boolean
)
