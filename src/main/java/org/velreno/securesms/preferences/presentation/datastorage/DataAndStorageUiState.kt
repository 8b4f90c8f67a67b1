package org.velreno.securesms.preferences.presentation.datastorage

/**
 * Derived UI state for the Data and Storage screen — a projection of the
 * [DataAndStorageEnvironment] seam.
 */
data class DataAndStorageUiState(
  /**
   * Media summary for each per-network row, keyed by network. [buildDataAndStorageState]
   * inserts the networks in [MediaDownloadNetwork] entry order.
   */
  val mediaSummaries: Map<MediaDownloadNetwork, MediaSummary>
)
