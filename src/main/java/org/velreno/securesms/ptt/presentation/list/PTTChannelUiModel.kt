/*
 * Pairs a stored channel record with the row state the channel list shows.
 */
package org.velreno.securesms.ptt.presentation.list

import org.velreno.securesms.database.ptt.PTTChannelRecord

data class PTTChannelUiModel(
  val channel: PTTChannelRecord,
  var isActive: Boolean,
  val channelDesc: String?,
  val isSelected: Boolean
)
