package org.velreno.securesms.linkdevices

/**
 * One-shot navigation and feedback events of the device list screen.
 */
sealed interface DeviceListEffect {
  /** Open the camera to link a new device by scanning its QR code. */
  data object OpenScan : DeviceListEffect

  /** Open the manual-code entry screen. */
  data object OpenManualCode : DeviceListEffect

  /** Close this screen. */
  data object Close : DeviceListEffect

  /** An unlink request failed; surface a "network failed" toast. */
  data object UnlinkFailed : DeviceListEffect
}
