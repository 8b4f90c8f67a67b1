package org.velreno.securesms.preferences.presentation.datastorage

/**
 * The single, immutable state of the Data and Storage screen.
 *
 * `openDialog` is the only field with a default.
 */
data class DataAndStorageScreenState(
  val environment: DataAndStorageEnvironment,
  val openDialog: DataStorageDialog? = null
) {
  /** Derived from [environment] when the state is created. */
  val uiState: DataAndStorageUiState = buildDataAndStorageState(environment)
}
