/*
 * uiState is built once when the state is constructed or copied, and it stays null until an
 * environment is set.
 */
package org.velreno.securesms.preferences.presentation.notifications

data class NotificationsPreferenceScreenState(
  val environment: NotificationsPreferenceEnvironment? = null,
  val openDialog: SingleChoiceDialogState? = null
) {
  val uiState: NotificationsPreferenceUiState? =
    environment?.let(::buildNotificationsPreferenceState)
}
