/*
 * Looks up per-category stats with an empty fallback and derives totals over every enum category.
 */
package org.velreno.securesms.storagemanagement

/** Detail-sheet category counts; categories without an entry count as empty. */
data class StorageCounts(val byCategory: Map<StorageDetailCategory, CategoryStats>) {
  fun statsOf(category: StorageDetailCategory): CategoryStats = byCategory[category] ?: EMPTY_STATS

  /**
   * Recomputed on each access; counts are widened to Long before summing so totals never overflow
   * Int.
   */
  val totalCount: Long
    get() = StorageDetailCategory.entries.sumOf { statsOf(it).count.toLong() }

  val totalSizeBytes: Long
    get() = StorageDetailCategory.entries.sumOf { statsOf(it).sizeBytes }

  companion object {
    @JvmField
    val EMPTY_STATS = CategoryStats(count = 0, sizeBytes = 0)
  }
}
