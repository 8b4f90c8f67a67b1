/*
 * Turns optional storage counts, a category selection and a mode flag into one screen state.
 * Missing counts become an empty map, so every total is zero while loading. The selection is
 * narrowed to categories that still hold items before any sum, row or button decision uses it, so
 * a stale pick of an emptied category drops out. Rows are split by whether their category shows a
 * size.
 */
@file:JvmName("StorageDetailsUiStateKt")

package org.velreno.securesms.storagemanagement

import org.velreno.securesms.util.MemoryUnitFormat

/**
 * Derives the screen state from the counts, the selection and the mode. Null counts mean the stats
 * are still loading; the selection is narrowed to the categories that still hold anything.
 */
fun buildStorageDetailsState(
  counts: StorageCounts?,
  selection: Set<StorageDetailCategory>,
  isSelectionMode: Boolean
): StorageDetailsUiState {
  // Empty counts let the rest run unchanged; only the loading flag records that counts were
  // absent.
  val safe = counts ?: StorageCounts(emptyMap())
  val isLoading = counts == null

  val nonEmpty = StorageDetailCategory.entries.filter { safe.statsOf(it).count > 0 }
  val effective = selection.filter { it in nonEmpty }.toSet()

  // Both sums use only the narrowed selection, e.g. picking A (3 items, 10 bytes) and an emptied B
  // gives 3 and 10.
  val selectedCount = effective.sumOf { safe.statsOf(it).count }
  val selectedSize = effective.sumOf { safe.statsOf(it).sizeBytes }
  // Requires at least one non-empty category, so empty storage never reports everything selected.
  val isEverythingSelected = nonEmpty.isNotEmpty() && effective.containsAll(nonEmpty)

  // Outside selection mode the button is Manage unless still loading; inside it, Delete needs a
  // non-empty narrowed selection.
  val buttonState = when {
    !isSelectionMode -> if (isLoading) StorageDeleteButtonState.DISABLED else StorageDeleteButtonState.MANAGE
    effective.isEmpty() -> StorageDeleteButtonState.DISABLED
    else -> StorageDeleteButtonState.DELETE
  }

  fun rowOf(
    counts: StorageCounts,
    selection: Set<StorageDetailCategory>,
    category: StorageDetailCategory
  ): StorageDetailRow {
    val stats = counts.statsOf(category)
    return StorageDetailRow(
      category = category,
      count = stats.count.toLong(),
      sizeBytes = stats.sizeBytes,
      prettySize = if (category.showsSize) MemoryUnitFormat.formatBytes(stats.sizeBytes) else null,
      checked = category in selection,
      enabled = stats.count > 0
    )
  }

  return StorageDetailsUiState(
    isLoading = isLoading,
    unsizedRows = StorageDetailCategory.entries.filter { !it.showsSize }.map { rowOf(safe, effective, it) },
    sizedRows = StorageDetailCategory.entries.filter { it.showsSize }.map { rowOf(safe, effective, it) },
    totalRow = StorageDetailRow(
      category = null,
      count = safe.totalCount,
      sizeBytes = safe.totalSizeBytes,
      prettySize = MemoryUnitFormat.formatBytes(safe.totalSizeBytes),
      checked = isEverythingSelected,
      enabled = nonEmpty.isNotEmpty()
    ),
    isSelectionMode = isSelectionMode,
    selectedCount = selectedCount,
    selectedSize = selectedSize,
    selectedPrettySize = MemoryUnitFormat.formatBytes(selectedSize),
    isEverythingSelected = isEverythingSelected,
    selectedCategories = effective,
    buttonState = buttonState
  )
}
