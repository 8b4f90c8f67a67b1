/*
 * Identifies each row of the account settings screen.
 */
package org.velreno.securesms.preferences.presentation.account

enum class AccountPreferenceRowId {
  PRIVACY,
  LOGOUT,
  DELETE_ACCOUNT
}
