/*
 * Immutable snapshot of the current notification settings and flags that
 * NotificationsPreferenceScreenState turns into the screen's message and call rows.
 */
package org.velreno.securesms.preferences.presentation.notifications

data class NotificationsPreferenceEnvironment(
  val messagesEnabled: Boolean,
  val messageSound: RingtoneTitle,
  val messageVibrate: Boolean,
  val ledColor: String,
  val ledBlink: String,
  val privacy: String,
  val callsEnabled: Boolean,
  val callRingtone: RingtoneTitle,
  val channelsSupported: Boolean,
  val builtinSound: Boolean,
  val privacyVisible: Boolean
)
