package org.velreno.securesms.storagemanagement

/**
 * One row of the detail sheet.
 */
data class StorageDetailRow(
  val category: StorageDetailCategory?,
  val count: Long,
  val sizeBytes: Long,
  /** Pre-formatted size. */
  val prettySize: String?,
  val checked: Boolean,
  val enabled: Boolean
)
