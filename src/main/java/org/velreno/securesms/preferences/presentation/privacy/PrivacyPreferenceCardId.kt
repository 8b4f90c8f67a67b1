/*
 * The two cards of the privacy settings screen.
 */
package org.velreno.securesms.preferences.presentation.privacy

enum class PrivacyPreferenceCardId {
  APP_ACCESS,
  COMMUNICATION
}
