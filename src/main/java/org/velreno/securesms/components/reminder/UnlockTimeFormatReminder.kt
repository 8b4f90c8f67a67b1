/*
 * A reminder the conversation list checks last. Nothing in the app says which unlock time format
 * it is about (no preference or setting carries the name), so it is never eligible and the list
 * goes on to its normal start.
 */
package org.velreno.securesms.components.reminder

import android.content.Context
import org.msb.vatan.R

class UnlockTimeFormatReminder(context: Context) : Reminder(
    null,
    context.getString(R.string.UnlockTimeFormatReminder_text)
) {

    companion object {
        @JvmStatic
        fun isEligible(context: Context): Boolean = false
    }
}
