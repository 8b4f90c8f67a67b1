/*
 * Shows either a time or a date picker dialog with the given title and starting values, and passes
 * the user's choice to an OnTimeSelected listener. The fragment itself is the callback for both
 * dialog kinds, and only the callback of the dialog actually shown fires.
 */
package org.velreno.securesms.conversation.scheduledmessage

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment

class TimePickerFragment(
    var title: String? = null,
    var scheduledHour: Int = 0,
    var scheduledMinute: Int = 0,
    var scheduledYear: Int = 0,
    var scheduledMonth: Int = 0,
    var scheduledDay: Int = 0,
    var timeFormat: Boolean = false,
    private val listener: OnTimeSelected? = null,
    private val type: PickerType = PickerType.TIME_PICKER
) : DialogFragment(), TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The defaults give the no-argument constructor that the system uses to recreate the
        // picker; recreated without the caller's listener, it has no one to tell and closes.
        if (listener == null) dismiss()
        // Any type other than TIME_PICKER shows the date picker.
        if (type == PickerType.TIME_PICKER) {
            // timeFormat is the dialog's 24-hour flag.
            return TimePickerDialog(activity, this, scheduledHour, scheduledMinute, timeFormat)
                .also { it.setTitle(title) }
        } else {
            // scheduledMonth goes in unchanged, so callers pass a zero-based month (January is 0),
            // while the listener later gets it one-based.
            return DatePickerDialog(requireContext(), this, scheduledYear, scheduledMonth, scheduledDay)
                .also { it.setTitle(title) }
        }
    }

    /**
     * hourOfDay is always 0 to 23, so 3 PM arrives as 15 whatever the display format.
     */
    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        listener?.onTimeSelected(hourOfDay, minute)
    }

    override fun onDateSet(picker: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // DatePicker reports zero-based months
        listener?.onDateSelected(year, month + 1, dayOfMonth)
    }
}
