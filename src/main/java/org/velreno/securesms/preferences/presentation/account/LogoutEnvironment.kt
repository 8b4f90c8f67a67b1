package org.velreno.securesms.preferences.presentation.account

/**
 * Snapshot of the data needed to drive the logout flow.
 */
data class LogoutEnvironment(
    val hasBackup: Boolean,
    val hasBackupKey: Boolean,
    val deviceSecure: Boolean,
    val hasStoredPassword: Boolean,
)
