/*
 * Snapshot of the stored privacy settings and the device and policy flags that decide which rows
 * the privacy screen shows and whether they can be changed.
 */
package org.velreno.securesms.preferences.presentation.privacy

data class PrivacyPreferenceEnvironment(
  val screenLock: Boolean,
  val screenLockTimeoutSeconds: Long,
  val passwordDisabled: Boolean,
  val keyguardSecure: Boolean,
  val compulsoryProtection: Boolean,
  val alwaysLockScreen: Boolean,
  val forcePasswordProtection: Boolean,
  val changePassphraseVisible: Boolean,
  val incognitoKeyboard: Boolean,
  val alwaysRelayCalls: Boolean,
  val alwaysRelayCallsVisible: Boolean,
  val readReceipts: Boolean,
  val readReceiptsVisible: Boolean,
  val blockedContactsVisible: Boolean
)
