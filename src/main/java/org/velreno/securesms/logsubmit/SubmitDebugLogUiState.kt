/*
 * Models the debug log screen as loading, ready with the log's Uri, or failed.
 */
package org.velreno.securesms.logsubmit

import android.net.Uri

sealed interface SubmitDebugLogUiState {
  data object Loading : SubmitDebugLogUiState

  data class Ready(
    val logUri: Uri
  ) : SubmitDebugLogUiState

  data object Failed : SubmitDebugLogUiState
}
