/*
 * Opens a material date picker on the fragment's calendar that allows dates from tomorrow on. The
 * chosen date comes back through PickupDateSetListener, which writes that same calendar and
 * refreshes the date button.
 */
package com.calsanor.setdriver.buy

import android.view.View

import com.calsanor.setdriver.R
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.Calendar

internal class PickupDateClickListener(val fragment: PurchaseCompletion) : View.OnClickListener {
    override fun onClick(view: View) {
        val dpd = DatePickerDialog.newInstance(PickupDateSetListener(this), fragment.calendar)

        // Earliest selectable date is tomorrow
        val minCal = Calendar.getInstance()
        minCal.add(Calendar.DAY_OF_YEAR, 1)
        dpd.minDate = minCal
        dpd.setTitle(fragment.getString(R.string.title_date))
        dpd.show(fragment.childFragmentManager, "Datepickerdialog")
    }
}
