package org.velreno.securesms.linkdevices

import androidx.compose.runtime.Immutable

/**
 * UI state of the linked devices list screen.
 */
@Immutable
data class DeviceListUiState(
  val content: DeviceListContent = DeviceListContent.Loading,
  /** The currently shown dialog, or null when none is open. */
  val dialog: DeviceListDialog? = null,
  /** True while an unlink is in progress. */
  val unlinking: Boolean = false
) {
  /** True when the linked-device list contains at least one row. */
  val hasDevices: Boolean
    get() = content is DeviceListContent.Loaded && content.rows.isNotEmpty()
}
