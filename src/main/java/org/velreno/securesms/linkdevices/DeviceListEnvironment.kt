package org.velreno.securesms.linkdevices

/** Everything [buildDeviceListState] needs to combine. */
data class DeviceListEnvironment(
  /** The account's device list, or null if the fetch failed. */
  val devices: List<LinkedDevice>?,
  /** Whether last-seen timestamps are shown. */
  val showLastSeen: Boolean,
  /** The primary (current) device id, which must be excluded from the list. */
  val primaryDeviceId: Long
)
