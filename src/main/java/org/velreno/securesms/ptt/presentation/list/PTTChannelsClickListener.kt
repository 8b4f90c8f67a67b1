package org.velreno.securesms.ptt.presentation.list

/**
 * What a channel row of the PTT list reports: a tap, a long press (which returns whether it was
 * handled), the settings icon and the connection status icon.
 */
interface PTTChannelsClickListener {
  fun itemOnClickListener(channelId: String)
  fun itemOnLongClickListener(channelId: String, isPinned: Boolean, title: String): Boolean
  fun itemOnSettingsClickListener(channelId: String)
  fun itemOnStatusClickListener(channelId: String)
}
