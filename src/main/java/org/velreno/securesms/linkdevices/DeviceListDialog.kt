/*
 * Closed set of dialogs for the device list screen; only the unlink confirmation carries data, the
 * row to unlink.
 */
package org.velreno.securesms.linkdevices

/**
 * Dialogs shown over the device list screen.
 * - [Help] — help about linked devices.
 * - [LinkMethod] — choice of how to link a new device.
 * - [ConfirmUnlink] — unlink confirmation carrying the row being unlinked.
 */
sealed interface DeviceListDialog {
  data object Help : DeviceListDialog
  data object LinkMethod : DeviceListDialog
  data class ConfirmUnlink(val row: DeviceRow) : DeviceListDialog
}
