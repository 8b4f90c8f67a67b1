/*
 * The four kinds of row the notification screen can show. Each carries its row id and an enabled
 * flag. Toggles, ringtones and choices also carry their current value, while Shortcut carries
 * none.
 */
package org.velreno.securesms.preferences.presentation.notifications

sealed interface NotificationsPreferenceRow {
  data class Toggle(
    val id: NotificationsPreferenceRowId,
    val checked: Boolean,
    val enabled: Boolean
  ) : NotificationsPreferenceRow

  data class Ringtone(
    val id: NotificationsPreferenceRowId,
    val title: RingtoneTitle,
    val enabled: Boolean
  ) : NotificationsPreferenceRow

  data class Choice(
    val id: NotificationsPreferenceRowId,
    val value: String,
    val enabled: Boolean
  ) : NotificationsPreferenceRow

  data class Shortcut(
    val id: NotificationsPreferenceRowId,
    val enabled: Boolean
  ) : NotificationsPreferenceRow
}
