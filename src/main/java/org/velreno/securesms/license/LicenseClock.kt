/*
 * The licence's clock: the device time, but never earlier than the latest server time seen (the
 * clock floor, kept in TextSecurePreferences), so turning the device clock back neither lengthens
 * a licence nor hides a day without one.
 */
package org.velreno.securesms.license

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.velreno.securesms.util.TextSecurePreferences

object LicenseClock {

  /** Raises the clock floor to [serverNowMillis] when that is later than the floor kept. */
  @JvmStatic
  fun observe(context: Context, serverNowMillis: Long) {
    if (serverNowMillis > TextSecurePreferences.getLicenseClockFloor(context)) {
      TextSecurePreferences.setLicenseClockFloor(context, serverNowMillis)
    }
  }

  @JvmStatic
  fun currentTimeMillis(context: Context): Long =
    maxOf(System.currentTimeMillis(), TextSecurePreferences.getLicenseClockFloor(context))

  /** Today as a local calendar day, for example 2024-05-02. */
  @JvmStatic
  fun localCalendarDay(context: Context): String =
    SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(currentTimeMillis(context)))
}
