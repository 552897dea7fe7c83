/*
 * Stateless shared dialog button listener; every press is ignored.
 */
package com.calsanor.setdriver.buy

import android.content.DialogInterface

internal object NoOpDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = Unit
}
