/*
 * On dialog cancel, stores one more than the "text12 - 1" setting under "text13 - 1", the
 * delivery-order notice counter.
 */
package com.calsanor.setdriver.buy

import android.content.DialogInterface

import com.calsanor.setdriver.managers.SettingManager

internal object DeliveryOrderNoticeCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        SettingManager.set("text13 - 1", SettingManager.get("text12 - 1", 0) + 1)
    }
}
