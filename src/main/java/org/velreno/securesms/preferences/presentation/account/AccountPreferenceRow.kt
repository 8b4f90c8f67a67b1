/*
 * One screen row: its id, and whether it opens a screen or is destructive.
 */
package org.velreno.securesms.preferences.presentation.account

data class AccountPreferenceRow(
  val id: AccountPreferenceRowId,
  val opensScreen: Boolean = false,
  val destructive: Boolean = false
)
