/*
 * The two destructive account operations: logging out or deleting the account.
 */
package org.velreno.securesms.preferences.presentation.account

enum class AccountProcess {
  LOGOUT,
  DELETE
}
