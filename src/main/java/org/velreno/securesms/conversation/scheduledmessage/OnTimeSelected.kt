/*
 * Told what the user picked in the scheduled message time and date pickers (month 1-12).
 */
package org.velreno.securesms.conversation.scheduledmessage

interface OnTimeSelected {
    fun onTimeSelected(hourOfDay: Int, minute: Int)
    fun onDateSelected(year: Int, month: Int, dayOfMonth: Int)
}
