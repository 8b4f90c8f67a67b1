/*
 * One-shot actions the privacy settings screen asks its host to perform.
 */
package org.velreno.securesms.preferences.presentation.privacy

sealed interface PrivacyPreferenceEffect {
  data object OpenProtectionBlocking : PrivacyPreferenceEffect
  data object OpenScreenLockTimeoutPicker : PrivacyPreferenceEffect
  data object OpenChangePassphrase : PrivacyPreferenceEffect
  data object ShowPassphraseNotSetToast : PrivacyPreferenceEffect
  data object OpenBlockedContacts : PrivacyPreferenceEffect
}
