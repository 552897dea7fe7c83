/*
 * On any dialog button press, stores one more than the "text12 - 1" setting under "text13 - 1",
 * the delivery-order notice counter.
 */
package com.calsanor.setdriver.buy

import android.content.DialogInterface

import com.calsanor.setdriver.managers.SettingManager

internal object DeliveryOrderNoticeClickListener : android.content.DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        SettingManager.set("text13 - 1", SettingManager.get("text12 - 1", 0) + 1)
    }
}
