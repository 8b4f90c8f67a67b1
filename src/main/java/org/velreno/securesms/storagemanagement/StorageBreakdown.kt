/*
 * Wraps storage segments and sums their byte sizes once at construction.
 */
package org.velreno.securesms.storagemanagement

/**
 * The storage breakdown: segments plus the precomputed total.
 */
data class StorageBreakdown(val segments: List<StorageSegment>) {
  val totalBytes: Long = segments.sumOf(StorageSegment::sizeBytes)
}
