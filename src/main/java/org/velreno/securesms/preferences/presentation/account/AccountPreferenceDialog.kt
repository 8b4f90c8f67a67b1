/*
 * Dialogs the account preferences screen can show, each a single stateless case.
 */
package org.velreno.securesms.preferences.presentation.account

sealed interface AccountPreferenceDialog {
    data object BackupRequired : AccountPreferenceDialog
    data object LogoutConfirm : AccountPreferenceDialog
    data object DeleteConfirm : AccountPreferenceDialog
}
