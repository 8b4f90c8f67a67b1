/*
 * Sealed row type for the channel list: a header holding a string resource id, or a channel.
 */
package org.velreno.securesms.ptt.presentation.list

import androidx.annotation.StringRes

sealed class PTTListItem {
  data class SectionHeader(
    @StringRes val title: Int
  ) : PTTListItem()

  data class ChannelItem (
    val channel: PTTChannelUiModel
  ) : PTTListItem()
}
