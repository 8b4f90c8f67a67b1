/*
 * Builds per-device test-tag strings by appending the device id to a fixed prefix.
 */
package org.velreno.securesms.linkdevices

/** Stable test-tag formats for the linked-devices composition. */
object LinkedDevicesTestTags {
  fun device(deviceId: Long): String = "linked_devices_device_$deviceId"
  fun unlink(deviceId: Long): String = "linked_devices_unlink_$deviceId"
}
