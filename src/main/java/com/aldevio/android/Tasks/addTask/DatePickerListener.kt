/*
 * Chains a date dialog to a 24-hour time dialog. Both results are written into the shared
 * calendar, which is then passed with this listener's type to AddTaskActivity.setDate.
 */
package com.aldevio.android.Tasks.addTask

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.DatePicker
import java.util.Calendar

class DatePickerListener(
    private val activity: AddTaskActivity,
    private val calendar: Calendar,
    private val type: Int
) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // Hour and minute are left untouched here, so the time dialog opens at the calendar's
        // previous time.
        calendar.set(year, month, dayOfMonth)
        TimePickerDialog(activity, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, minute)
            activity.setDate(type, calendar)
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
    }
}
