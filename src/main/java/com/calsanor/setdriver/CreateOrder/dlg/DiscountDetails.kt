/*
 * Dialog that shows the full price struck through, the discounted price, the saving and a hint
 * text from FirebaseDataManager. It closes with its OK button or a tap outside. Values arrive
 * through the constructor as ready-made strings, and callers open it with show(manager), which
 * applies the untitled custom style first.
 */
package com.calsanor.setdriver.CreateOrder.dlg

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.calsanor.setdriver.R
import com.calsanor.setdriver.managers.FirebaseDataManager

class DiscountDetails(val price: String = "", val priceDisc: String = "", val disc: String = "") : DialogFragment() {

    /**
     * The style is set before showing. Any exception from showing is swallowed, including the one
     * !! raises for a null manager, so in that case the dialog just does not appear.
     */
    fun show(manager: FragmentManager?) {
        setStyle(STYLE_NO_TITLE, R.style.CustomThemeDelete)
        try {
            show(manager!!, "")
        } catch (e: Exception) { }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained fragment survives configuration changes as the same object, so the
        // constructor values are kept rather than falling back to the empty-string defaults.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without a parent, so no container's layout params are applied to the root view.
        return inflater.inflate(R.layout.f_discount_details, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(true)

        view.findViewById<TextView>(R.id.price).text = price
        view.findViewById<TextView>(R.id.priceDisc).text = priceDisc
        view.findViewById<TextView>(R.id.yourDiscount).text = "Ваша экономия $disc"
        view.findViewById<TextView>(R.id.hint).text = FirebaseDataManager.discountHintFull
        // Bitwise or adds the strike-through flag while keeping the paint flags already set.
        view.findViewById<TextView>(R.id.price).paintFlags = view.findViewById<TextView>(R.id.price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        view.findViewById<Button>(R.id.buttonOk).setOnClickListener {
            dismiss()
        }
    }

}
