/*
 * Holds the built rows for the message section and the call section.
 */
package org.velreno.securesms.preferences.presentation.notifications

data class NotificationsPreferenceUiState(
  val messageRows: List<NotificationsPreferenceRow>,
  val callRows: List<NotificationsPreferenceRow>
)
