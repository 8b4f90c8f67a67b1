/*
 * One-shot events of the manual code screen: a new device sent its link, or no code could be made.
 */
package org.velreno.securesms.linkdevices

sealed interface DeviceManualCodeEffect {
  data class OpenLink(val link: String) : DeviceManualCodeEffect
  data object CreateFailed : DeviceManualCodeEffect
}
