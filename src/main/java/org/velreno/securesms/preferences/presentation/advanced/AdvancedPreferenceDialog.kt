/*
 * Models which dialog the advanced preferences screen shows, as a closed set so a `when` over it
 * must handle every case. Objects mark dialogs with no data, and classes carry what their dialog
 * needs.
 */
package org.velreno.securesms.preferences.presentation.advanced

sealed interface AdvancedPreferenceDialog {
  data object VersionLoading : AdvancedPreferenceDialog

  /**
   * testVersion is nullable, so a choice can carry only a stable version.
   */
  data class VersionChoice(
    val stableVersion: String,
    val testVersion: String?,
  ) : AdvancedPreferenceDialog

  data class VersionUpdateConfirm(
    val channel: VersionChannel,
    val prompt: VersionUpdatePrompt,
  ) : AdvancedPreferenceDialog

  data object RefreshPrekeyConfirm : AdvancedPreferenceDialog

  /**
   * disable records which direction of the internet change is being confirmed.
   */
  data class InternetConfirm(val disable: Boolean) : AdvancedPreferenceDialog
}
