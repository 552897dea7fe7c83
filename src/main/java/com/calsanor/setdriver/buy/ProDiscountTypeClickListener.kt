/*
 * Shows the ProDiscountType chooser and stores its Boolean answer in ProLogic.onBalance. The
 * fragment then redraws the PRO label and recomputes all totals.
 */
package com.calsanor.setdriver.buy

import android.view.View

import com.calsanor.setdriver.pro.ProDiscountType
import com.calsanor.setdriver.pro.ProLogic

internal class ProDiscountTypeClickListener(private val fragment: PurchaseCompletion) : View.OnClickListener {
    override fun onClick(view: View) {
        ProDiscountType { onBalance: Boolean ->
            ProLogic.onBalance = onBalance
            fragment.updateProName()
            fragment.invalidatePriceView()
        }.show(fragment.childFragmentManager)
    }
}
