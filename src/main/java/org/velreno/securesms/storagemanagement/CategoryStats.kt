package org.velreno.securesms.storagemanagement

/** Per-category count + total bytes. */
data class CategoryStats(val count: Int, val sizeBytes: Long)
