/*
 * Pure helpers that build the account screen's rows and pick each logout step from a snapshot of
 * backup and device state.
 */
@file:JvmName("AccountPreferenceUiStateKt")

package org.velreno.securesms.preferences.presentation.account

fun buildAccountPreferenceState(environment: AccountPreferenceEnvironment): AccountPreferenceUiState {
  return AccountPreferenceUiState(
    rows = listOf(
      AccountPreferenceRow(id = AccountPreferenceRowId.PRIVACY, opensScreen = true),
      AccountPreferenceRow(id = AccountPreferenceRowId.LOGOUT),
      AccountPreferenceRow(id = AccountPreferenceRowId.DELETE_ACCOUNT, destructive = true)
    ),
    processing = environment.processing
  )
}

/**
 * An empty list gives (false, 0); [5, 9, 3] folds to 9. Because the fold starts at 0, the result
 * is never below 0.
 */
fun backupSummaryOf(timestamps: List<Long>): BackupSummary {
  return BackupSummary(timestamps.isNotEmpty(), timestamps.fold(0L) { acc, t -> maxOf(acc, t) })
}

/**
 * Checks run in order. With no backup, key and device state are ignored. A secure device must
 * authenticate, with a password prompt if one is stored; an insecure one shows the key directly.
 */
fun logoutStepOf(environment: LogoutEnvironment): LogoutStep {
  return when {
    !environment.hasBackup -> LogoutStep.BackupRequired
    !environment.hasBackupKey -> LogoutStep.ConfirmLogout
    environment.deviceSecure -> LogoutStep.Authenticate(
      if (environment.hasStoredPassword) CredentialPrompt.BACKUP_PASSWORD else CredentialPrompt.BACKUP_KEY
    )
    else -> LogoutStep.ShowBackupKey
  }
}

/**
 * A failed authentication falls back to plain logout confirmation rather than revealing the key.
 */
fun logoutStepAfterAuthentication(authenticated: Boolean): LogoutStep =
  if (authenticated) LogoutStep.ShowBackupKey else LogoutStep.ConfirmLogout
