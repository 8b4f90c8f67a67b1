/*
 * One-shot UI actions emitted by the account settings logic: navigation, the backup key sheet, a
 * device credential prompt for a given CredentialPrompt, or a connection error.
 */
package org.velreno.securesms.preferences.presentation.account

sealed interface AccountPreferenceEffect {
    data object OpenPrivacy : AccountPreferenceEffect
    data class ShowBackupKeySheet(val lastBackupTimestamp: Long) : AccountPreferenceEffect
    data object OpenBackup : AccountPreferenceEffect
    data class RequestDeviceCredential(val prompt: CredentialPrompt) : AccountPreferenceEffect
    data object ShowConnectionError : AccountPreferenceEffect
}
