/*
 * Stateless shared view click listener; every click is ignored.
 */
package com.calsanor.setdriver.buy

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View) = Unit
}
