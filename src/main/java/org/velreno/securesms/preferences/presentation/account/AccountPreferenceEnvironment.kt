/*
 * Screen-wide flag for an account operation in progress; false by default.
 */
package org.velreno.securesms.preferences.presentation.account

data class AccountPreferenceEnvironment(
    val processing: Boolean = false
)
