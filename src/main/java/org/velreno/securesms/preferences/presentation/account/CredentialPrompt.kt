/*
 * Which text the device credential prompt shows before the backup key is revealed: the stored
 * backup password or the backup key itself.
 */
package org.velreno.securesms.preferences.presentation.account

enum class CredentialPrompt {
  BACKUP_PASSWORD,
  BACKUP_KEY
}
