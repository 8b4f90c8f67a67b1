/*
 * Pure function that turns the fetched devices and settings into screen content. A null list
 * yields the failure state; otherwise rows are filtered, ordered and trimmed to what the settings
 * allow.
 */
@file:JvmName("DeviceListUiStateKt")

package org.velreno.securesms.linkdevices

/**
 * Combines the account's device list, the last-seen setting, and the primary device id
 * into the renderable [DeviceListContent].
 *
 * The primary device is left out, the others are sorted oldest-first, each row's name is built from the
 * OS and OS version (e.g. "Windows 11"), and its last-seen timestamp is cleared when last-seen is disabled.
 * Returns [DeviceListContent.Failed] when the device list could not be fetched.
 */
fun buildDeviceListState(environment: DeviceListEnvironment): DeviceListContent {
  // Null means the fetch failed; an empty list is different and yields Loaded with no rows.
  if (environment.devices == null) return DeviceListContent.Failed

  // sortedBy is stable, so devices with equal created times keep their fetched order. A null OS
  // gives a null name, and a null version gives the OS alone, for example "Windows".
  return DeviceListContent.Loaded(
    rows = environment.devices
      .filter { it.id != environment.primaryDeviceId }
      .sortedBy { it.created }
      .map { device ->
        DeviceRow(
          id = device.id,
          name = device.os?.let { listOfNotNull(it, device.osVersion).joinToString(" ") },
          created = device.created,
          lastSeen = device.lastSeen.takeIf { environment.showLastSeen }
        )
      }
  )
}
