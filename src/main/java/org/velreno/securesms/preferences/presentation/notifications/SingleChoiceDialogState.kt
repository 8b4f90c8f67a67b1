/*
 * The open single-choice dialog of the notifications screen: the row it is for and the value
 * selected when it opened.
 */
package org.velreno.securesms.preferences.presentation.notifications

data class SingleChoiceDialogState(
  val rowId: NotificationsPreferenceRowId,
  val selected: String
)
