/*
 * Rows to render, plus a busy flag taken from the environment.
 */
package org.velreno.securesms.preferences.presentation.account

data class AccountPreferenceUiState(
  val rows: List<AccountPreferenceRow>,
  val processing: Boolean
)
