/*
 * What saving a secret in the system password manager came to (AndroidCredentialRepository).
 */
package org.velreno.securesms.util.storage

sealed interface CredentialManagerResult {
  data object Success : CredentialManagerResult
  data object UserCanceled : CredentialManagerResult
  data object Interrupted : CredentialManagerResult
}

/** Saving could not happen: no password manager, saving turned off, or another error. */
sealed interface CredentialManagerError : CredentialManagerResult {
  data object MissingCredentialManager : CredentialManagerError
  data object SavePromptDisabled : CredentialManagerError
  data class Unexpected(val cause: Throwable) : CredentialManagerError
}
