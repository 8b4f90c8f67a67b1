/*
 * How a backup is keyed: a generated account backup key, or a key derived from the user's password.
 */
package org.velreno.securesms.backup.key

enum class BackupKeyMode {
  AUTO_KEY,
  PASSWORD;

  companion object {
    /** The mode a name stands for; an unknown or missing name gives the configured mode. */
    @JvmStatic
    fun fromConfig(name: String?): BackupKeyMode = values().firstOrNull { it.name == name } ?: configured()

    /** The mode a new setup starts in. */
    @JvmStatic
    fun configured(): BackupKeyMode = AUTO_KEY
  }
}
