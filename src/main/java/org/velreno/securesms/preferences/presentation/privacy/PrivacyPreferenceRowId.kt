/*
 * Identifies each row of the privacy settings screen.
 */
package org.velreno.securesms.preferences.presentation.privacy

enum class PrivacyPreferenceRowId {
  SCREEN_LOCK,
  SCREEN_LOCK_TIMEOUT,
  CHANGE_PASSPHRASE,
  INCOGNITO_KEYBOARD,
  ALWAYS_RELAY_CALLS,
  READ_RECEIPTS,
  BLOCKED_CONTACTS
}
