/*
 * Turns a PrivacyPreferenceEnvironment snapshot into the cards and rows of the privacy screen, and
 * converts screen lock timeouts between milliseconds, seconds and display parts.
 * buildPrivacyPreferenceState derives visibility, checked and enabled flags from the environment's
 * booleans. withToggle returns a copy with one switch changed, so a caller can rebuild the state
 * from the new environment. Seconds made by screenLockTimeoutSecondsOf are later split by
 * screenLockTimeoutPartsOf for display.
 */
package org.velreno.securesms.preferences.presentation.privacy

import java.util.concurrent.TimeUnit

/** The cards of the privacy screen, in display order; cards without rows are left out. */
data class PrivacyPreferenceUiState(val cards: List<PrivacyPreferenceCard>)

/**
 * True when passwordDisabled is set but neither compulsoryProtection nor keyguardSecure is. In
 * that case the lock switch shows unchecked, whatever screenLock holds.
 */
fun PrivacyPreferenceEnvironment.isScreenLockForcedOff(): Boolean =
    passwordDisabled && !compulsoryProtection &&
        !keyguardSecure

fun buildPrivacyPreferenceState(
    environment: PrivacyPreferenceEnvironment
): PrivacyPreferenceUiState {
  // The screen lock switch is only enabled when passwordDisabled is set together with
  // compulsoryProtection or keyguardSecure.
  val screenLockLocked =
      environment.passwordDisabled &&
          (environment.compulsoryProtection || environment.keyguardSecure)
  val screenLockChecked = environment.screenLock && !environment.isScreenLockForcedOff()
  // The timeout row is hidden when any of compulsoryProtection, alwaysLockScreen or
  // forcePasswordProtection is set.
  val timeoutVisible =
      !environment.compulsoryProtection &&
          !environment.alwaysLockScreen &&
          !environment.forcePasswordProtection
  val cards =
      listOf(
              PrivacyPreferenceCard(
                  id = PrivacyPreferenceCardId.APP_ACCESS,
                  rows =
                      buildList {
                        if (!environment.forcePasswordProtection) {
                          add(
                              PrivacyPreferenceRow.Toggle(
                                  id = PrivacyPreferenceRowId.SCREEN_LOCK,
                                  checked = screenLockChecked,
                                  enabled = screenLockLocked,
                              )
                          )
                        }
                        if (timeoutVisible) {
                          // The timeout row can only be edited while the lock switch is both
                          // enabled and on.
                          add(
                              PrivacyPreferenceRow.ScreenLockTimeout(
                                  enabled = screenLockLocked && screenLockChecked,
                                  timeoutSeconds = environment.screenLockTimeoutSeconds
                                      .takeIf {
                                        // Seconds are passed only when passwordDisabled is set.
                                        // Otherwise the value is null, and rowDescription then
                                        // shows no subtitle.
                                        environment.passwordDisabled
                                      },
                              )
                          )
                        }
                        if (environment.changePassphraseVisible) {
                          add(
                              PrivacyPreferenceRow.Action(
                                  id = PrivacyPreferenceRowId.CHANGE_PASSPHRASE
                              )
                          )
                        }
                        // The incognito keyboard row has no condition, so the app access card
                        // always keeps at least one row.
                        add(
                            PrivacyPreferenceRow.Toggle(
                                id = PrivacyPreferenceRowId.INCOGNITO_KEYBOARD,
                                checked = environment.incognitoKeyboard,
                            )
                        )
                      },
              ),
              PrivacyPreferenceCard(
                  id = PrivacyPreferenceCardId.COMMUNICATION,
                  rows =
                      buildList {
                        if (environment.alwaysRelayCallsVisible) {
                          add(
                              PrivacyPreferenceRow.Toggle(
                                  id = PrivacyPreferenceRowId.ALWAYS_RELAY_CALLS,
                                  checked = environment.alwaysRelayCalls,
                              )
                          )
                        }
                        if (environment.readReceiptsVisible) {
                          add(
                              PrivacyPreferenceRow.Toggle(
                                  id = PrivacyPreferenceRowId.READ_RECEIPTS,
                                  checked = environment.readReceipts,
                              )
                          )
                        }
                        if (environment.blockedContactsVisible) {
                          add(
                              PrivacyPreferenceRow.Action(
                                  id = PrivacyPreferenceRowId.BLOCKED_CONTACTS
                              )
                          )
                        }
                      },
              ),
          )
          .filter { it.rows.isNotEmpty() }
  // The filter has already dropped any card left with no rows. For example, the communication card
  // disappears when all three of its visibility flags are false.
  return PrivacyPreferenceUiState(cards = cards)
}

/**
 * Only the four switch ids map to a field. The timeout and action ids throw
 * IllegalArgumentException, so callers must pass ids that come from Toggle rows.
 */
fun PrivacyPreferenceEnvironment.withToggle(
    rowId: PrivacyPreferenceRowId,
    checked: Boolean,
): PrivacyPreferenceEnvironment =
    when (rowId) {
      PrivacyPreferenceRowId.SCREEN_LOCK -> copy(screenLock = checked)
      PrivacyPreferenceRowId.INCOGNITO_KEYBOARD -> copy(incognitoKeyboard = checked)
      PrivacyPreferenceRowId.ALWAYS_RELAY_CALLS -> copy(alwaysRelayCalls = checked)
      PrivacyPreferenceRowId.READ_RECEIPTS -> copy(readReceipts = checked)
      else -> throw IllegalArgumentException("$rowId is not a toggle row")
    }

// Converts a timeout in milliseconds to seconds; any non-zero timeout is at least one minute.
fun screenLockTimeoutSecondsOf(millis: Long): Long {
  // Zero is kept as zero, so the display later shows the none string rather than a one-minute
  // floor.
  if (millis == 0L) {
    return 0L
  }
  // Seconds are raised to at least 60: 30000 ms is 30 s and becomes 60, while 90000 ms stays 90.
  return maxOf(TimeUnit.MILLISECONDS.toSeconds(millis), 60L)
}

// Splits a positive timeout in seconds into hours, minutes and seconds.
fun screenLockTimeoutPartsOf(seconds: Long): ScreenLockTimeoutParts? {
  if (seconds <= 0L) {
    return null
  }
  // The minutes value is a total, so the hours' share is subtracted from it, and the seconds
  // subtract the total minutes. For example, 7384 s gives 2 h and 123 total minutes, which becomes
  // 3 min, then 7384 - 7380 = 4 s.
  val hours = TimeUnit.SECONDS.toHours(seconds)
  val minutes = TimeUnit.SECONDS.toMinutes(seconds)
  return ScreenLockTimeoutParts(hours, minutes - hours * 60, seconds - minutes * 60)
}
