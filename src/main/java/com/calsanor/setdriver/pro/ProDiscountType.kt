/*
 * Shows a two-button dialog that reports the user's choice to the listener as a Boolean. show
 * applies the no-title style first and then shows the dialog under an empty tag. Each button calls
 * the listener and then dismisses, so the caller acts on the choice before the dialog goes away.
 */
package com.calsanor.setdriver.pro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.calsanor.setdriver.R

/**
 * The listener defaults to a no-op. A dialog built without one still closes on either button but
 * reports nothing.
 */
class ProDiscountType(val listener: (Boolean)->Unit = {}) : DialogFragment() {
    fun show(fm: FragmentManager) {
        setStyle(
            DialogFragment.STYLE_NO_TITLE,
            R.style.CustomThemeDelete
        )
        show(fm, "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system (rotation) it has lost its listener, so it closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.f_pro_discount, null, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The balance button reports true and the other button reports false.
        requireView().findViewById<Button>(R.id.buttonOnBalance).setOnClickListener {
            listener.invoke(true)
            this.dismiss()
        }

        requireView().findViewById<Button>(R.id.buttonNotOnBalance).setOnClickListener {
            listener.invoke(false)
            this.dismiss()
        }
    }
}
