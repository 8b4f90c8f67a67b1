package org.velreno.securesms.preferences.presentation.account

/**
 * Step the logout flow currently presents.
 */
sealed interface LogoutStep {
  /** A backup is required before logging out. */
  data object BackupRequired : LogoutStep

  /** Backup key reveal. */
  data object ShowBackupKey : LogoutStep

  /** Final logout confirmation. */
  data object ConfirmLogout : LogoutStep

  /** Authentication with the given [prompt]. */
  data class Authenticate(val prompt: CredentialPrompt) : LogoutStep
}
