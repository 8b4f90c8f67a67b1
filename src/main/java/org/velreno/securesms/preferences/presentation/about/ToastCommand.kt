/*
 * Commands AboutViewModel sends to show a toast with a duration, or to cancel it.
 */
package org.velreno.securesms.preferences.presentation.about

/** One-shot toast events for the UI. */
sealed interface ToastCommand {
    data class Show(val message: String, val duration: Int) : ToastCommand
    data object Cancel : ToastCommand
}
