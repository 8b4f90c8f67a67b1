/*
 * Holds the UI state plus an optional open dialog and toolbar title, both null by default.
 */
package org.velreno.securesms.storagemanagement

data class StorageDetailsScreenState(
  val uiState: StorageDetailsUiState,
  val openDialog: StorageDetailsDialog? = null,
  val toolbarTitle: String? = null
)
