/*
 * What the device list screen shows below its status card: a spinner while loading, the rows once
 * loaded, or nothing while the load-failed dialog is up.
 */
package org.velreno.securesms.linkdevices

sealed interface DeviceListContent {
  data object Loading : DeviceListContent
  data class Loaded(val rows: List<DeviceRow>) : DeviceListContent
  data object Failed : DeviceListContent
}
