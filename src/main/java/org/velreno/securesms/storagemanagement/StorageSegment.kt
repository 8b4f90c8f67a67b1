package org.velreno.securesms.storagemanagement

/** A single named segment of the stacked storage bar. */
data class StorageSegment(val category: StorageCategory, val sizeBytes: Long)
