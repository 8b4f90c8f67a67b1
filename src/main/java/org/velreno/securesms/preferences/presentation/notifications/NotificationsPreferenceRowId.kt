/*
 * Identifies each row of the notifications settings screen, message rows first, then call rows.
 */
package org.velreno.securesms.preferences.presentation.notifications

enum class NotificationsPreferenceRowId {
  MESSAGES_ENABLED,
  MESSAGE_SOUND,
  MESSAGE_VIBRATE,
  LED_COLOR,
  LED_BLINK,
  PRIVACY,
  CHANNEL_APPEARANCE,
  CHANNEL_ADVANCED,
  CALLS_ENABLED,
  CALL_RINGTONE
}
