package org.velreno.securesms.preferences.presentation.account

/** Resultado del consultable de backup remoto. */
data class BackupSummary(val hasBackup: Boolean, val lastBackupTimestamp: Long)
