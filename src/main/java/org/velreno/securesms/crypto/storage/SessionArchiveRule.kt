/*
 * Archives the current session state for every device except the primary one. With a null primary
 * every device is archived, and the archived device ids are returned.
 */
package org.velreno.securesms.crypto.storage

import org.whispersystems.libsignal.state.SessionRecord

object SessionArchiveRule {

  @JvmStatic
  fun devicesToArchive(deviceIds: Collection<Int>, primaryDeviceId: Int?): List<Int> {
    return deviceIds.filter { device -> primaryDeviceId == null || device != primaryDeviceId }
  }

  @JvmStatic
  fun archive(records: Map<Int, SessionRecord>, primaryDeviceId: Int?): List<Int> {
    val devicesToArchive = devicesToArchive(records.keys, primaryDeviceId)
    for (device in devicesToArchive) {
      records.getValue(device).archiveCurrentState()
    }
    return devicesToArchive
  }
}
