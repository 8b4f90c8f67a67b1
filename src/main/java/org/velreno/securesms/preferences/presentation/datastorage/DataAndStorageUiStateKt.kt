/*
 * Builds the screen's UI state, giving every download network a media summary and using
 * MediaSummary.None when the environment has no settings for it.
 */
@file:JvmName("DataAndStorageUiStateKt")

package org.velreno.securesms.preferences.presentation.datastorage

/** Projects the device environment into the render-ready screen state. */
fun buildDataAndStorageState(environment: DataAndStorageEnvironment): DataAndStorageUiState {
  return DataAndStorageUiState(
    mediaSummaries = buildMap {
      MediaDownloadNetwork.entries.forEach { network ->
        put(network, environment.mediaSettings[network]?.summary ?: MediaSummary.None)
      }
    }
  )
}
