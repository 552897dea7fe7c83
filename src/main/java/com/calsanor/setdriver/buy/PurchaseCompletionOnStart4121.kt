package com.calsanor.setdriver.buy

import android.content.DialogInterface

internal object PurchaseCompletionOnStart4121 : DialogInterface.OnClickListener {
    /**
     * The button only closes the dialog and has no other effect.
     */
    override fun onClick(dialog: DialogInterface, which: Int) = Unit
}
