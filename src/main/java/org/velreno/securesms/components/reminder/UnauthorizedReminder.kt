/*
 * Shown once the server has refused this device's credentials: the account is no longer
 * registered on this device and must register again.
 */
package org.velreno.securesms.components.reminder

import android.content.Context
import org.msb.vatan.R
import org.velreno.securesms.util.TextSecurePreferences

class UnauthorizedReminder(context: Context) : Reminder(
    context.getString(R.string.UnauthorizedReminder_device_no_longer_registered),
    context.getString(R.string.UnauthorizedReminder_this_is_likely_because_you_registered_on_another_device)
) {

    override val isDismissable: Boolean get() = false

    companion object {
        @JvmStatic
        fun isEligible(context: Context): Boolean = TextSecurePreferences.isUnauthorizedReceived(context)
    }
}
