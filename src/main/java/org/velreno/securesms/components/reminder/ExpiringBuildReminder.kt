/*
 * Shown when the server offers a newer version than the installed one, while the installed one is
 * still valid: update before it expires.
 */
package org.velreno.securesms.components.reminder

import android.content.Context
import org.msb.vatan.R

class ExpiringBuildReminder(context: Context) : Reminder(
    context.getString(R.string.ExpiringBuildReminder_update_available),
    context.getString(R.string.ExpiringBuildReminder_update_before_expiry)
) {

    companion object {
        @JvmStatic
        fun isEligible(): Boolean = !ExpiredBuildReminder.isEligible() && ExpiredBuildReminder.isInstalledBelow { it.version }
    }
}
