/*
 * Identifies each row of the advanced settings screen, action rows and toggles alike.
 */
package org.velreno.securesms.preferences.presentation.advanced

enum class AdvancedPreferenceRowId {
  VERSION_UPDATE,
  BETA_USER,
  SENTRY_LOGS,
  MESSAGE_LOG_SHARING,
  REFRESH_PREKEY,
  DISABLE_INTERNET,
  LOCATION_TRACK,
  EXPORT_CHATS,
  DEVICE_SETTINGS
}
