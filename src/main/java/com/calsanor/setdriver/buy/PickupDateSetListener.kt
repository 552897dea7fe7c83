/*
 * Copies the picked year, month and day into the fragment's shared calendar, keeping its time of
 * day, then redraws the date button so it shows the new date.
 */
package com.calsanor.setdriver.buy

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.Calendar

internal class PickupDateSetListener(private val opener: PickupDateClickListener) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(dialog: DatePickerDialog, year: Int, month: Int, day: Int) {
        opener.fragment.calendar.set(Calendar.YEAR, year)
        opener.fragment.calendar.set(Calendar.MONTH, month)
        opener.fragment.calendar.set(Calendar.DAY_OF_MONTH, day)

        opener.fragment.updateDateButton()
    }
}
