/*
 * On dialog cancel, increments the "text12 - 1" setting (from 0 when unset), which gates the
 * pickup-order notice.
 */
package com.calsanor.setdriver.buy

import android.content.DialogInterface

import com.calsanor.setdriver.managers.SettingManager

internal object DotOrderNoticeCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        SettingManager.set("text12 - 1", SettingManager.get("text12 - 1", 0) + 1)
    }
}
