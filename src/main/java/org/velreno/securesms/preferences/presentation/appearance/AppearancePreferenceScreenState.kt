/*
 * Holds the last-read preference values and the open dialog, and computes the row list once per
 * instance, so every copy rebuilds it from its environment.
 */
package org.velreno.securesms.preferences.presentation.appearance

/**
 * Screen state owned by the ViewModel.
 *
 * [uiState] is derived from [environment], which is null until the first read; [openDialog]
 * records which choice dialog, if any, is currently open.
 */
data class AppearancePreferenceScreenState(
  val environment: AppearancePreferenceEnvironment? = null,
  val openDialog: AppearanceChoiceDialogState? = null
) {
  val uiState: AppearancePreferenceUiState? = environment?.let { buildAppearancePreferenceState(it) }
}
