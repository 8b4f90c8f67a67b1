/*
 * Picks at most one reminder for the conversation list. It checks candidates in a fixed priority
 * order and returns the first eligible one, or null when none applies.
 */
package org.velreno.securesms.v2.scenes.conversation_list.presentation

import android.content.Context
import org.velreno.securesms.components.reminder.DeleteBackupsReminder
import org.velreno.securesms.components.reminder.DeviceSettingsReminder
import org.velreno.securesms.components.reminder.Reminder
import org.velreno.securesms.components.reminder.ScreenshotReminder
import org.velreno.securesms.components.reminder.SelfResetSecureSessionReminder
import org.velreno.securesms.push.AccountManagerFactory
import org.velreno.securesms.util.TextSecurePreferences

fun createReminder(context: Context): Reminder? {
    if (SelfResetSecureSessionReminder.isEligible(context))
        return SelfResetSecureSessionReminder(context)

    if (DeviceSettingsReminder.isEligible(context))
        return DeviceSettingsReminder(context)

    if (DeleteBackupsReminder.isEligible(context))
        return DeleteBackupsReminder(context, AccountManagerFactory.createManager(context))

    // The screenshot reminder is offered only while screenshot protection is off, and its
    // eligibility is checked only after that preference.
    if (!TextSecurePreferences.isScreenShotProtectionEnabled(context)
        && ScreenshotReminder.isEligible(context)
    )
        return ScreenshotReminder(context)

    return null
}
