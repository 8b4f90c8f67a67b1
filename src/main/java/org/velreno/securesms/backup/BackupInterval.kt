/*
 * The automatic backup intervals the backup sheets offer: each one's length, stored by
 * TextSecurePreferences.setNextBackupTime, and the radio button that stands for it.
 */
package org.velreno.securesms.backup

import java.util.concurrent.TimeUnit
import org.msb.vatan.R

enum class BackupInterval(val millis: Long, val radioId: Int) {
  ONE_WEEK(TimeUnit.DAYS.toMillis(7), R.id.auto_backup_one_week),
  THREE_WEEKS(TimeUnit.DAYS.toMillis(21), R.id.auto_backup_three_week),
  ONE_MONTH(TimeUnit.DAYS.toMillis(30), R.id.auto_backup_one_month),
  NEVER(-1L, R.id.auto_backup_never);

  companion object {
    @JvmField
    val DEFAULT = ONE_WEEK

    /** The interval stored as [millis]; null for a value no interval has. */
    @JvmStatic
    fun fromMillis(millis: Long): BackupInterval? = entries.firstOrNull { it.millis == millis }

    /** The interval of a radio button; the default for any other id. */
    @JvmStatic
    fun fromRadioId(radioId: Int): BackupInterval = entries.firstOrNull { it.radioId == radioId } ?: DEFAULT
  }
}
