package org.velreno.securesms.storagemanagement

/**
 * Everything the Storage details screen renders, derived from the raw [StorageCounts] plus the
 * local selection and mode.
 */
data class StorageDetailsUiState(
  val isLoading: Boolean,
  val unsizedRows: List<StorageDetailRow>,
  val sizedRows: List<StorageDetailRow>,
  val totalRow: StorageDetailRow,
  val isSelectionMode: Boolean,
  val selectedCount: Int,
  val selectedSize: Long,
  val selectedPrettySize: String,
  val isEverythingSelected: Boolean,
  val selectedCategories: Set<StorageDetailCategory>,
  val buttonState: StorageDeleteButtonState
)
