/*
 * Screen state pairing the environment with an optional open dialog.
 */
package org.velreno.securesms.preferences.presentation.account

data class AccountPreferenceScreenState(
  val environment: AccountPreferenceEnvironment = AccountPreferenceEnvironment(),
  val openDialog: AccountPreferenceDialog? = null
) {
  /**
   * Computed in the constructor, so copy() rebuilds it from the new environment.
   */
  val uiState: AccountPreferenceUiState = buildAccountPreferenceState(environment)
}
