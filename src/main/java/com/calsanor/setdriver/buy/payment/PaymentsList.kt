package com.calsanor.setdriver.buy.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calsanor.setdriver.R

/**
 * setListener must be called before the dialog is shown; payments and listener are lateinit, and a
 * dialog recreated without them closes itself.
 */
class PaymentsList : DialogFragment() {
    private lateinit var payments: ArrayList<Payment>
    private var selected = -1
    private lateinit var listener: (Payment) -> Unit

    /**
     * Returns this so the dialog can be built and shown in one chain; selected is a Payment id,
     * not a position.
     */
    fun setListener(list: ArrayList<Payment>, selected: Int, listener: (Payment) -> Unit): PaymentsList {
        payments = list
        this.selected = selected
        this.listener = listener
        return this

    }


    /**
     * The style must be set before show so the dialog opens untitled; a null manager throws here.
     */
    fun show(manager: FragmentManager?) {
        setStyle(STYLE_NO_TITLE, R.style.CustomThemeDelete)
        show(manager!!, "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f_payment_list, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system (e.g. on rotation), the dialog has no list or listener: it closes.
        if (!::payments.isInitialized) return dismiss()
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(activity)
        // Picking a payment reports it first and then closes the dialog, so a selection is made
        // once per opening.
        requireView().findViewById<RecyclerView>(R.id.list).adapter = PaymentAdapter(payments, selected, {
            listener(it)
            dismiss()
        })
        requireView().findViewById<TextView>(R.id.text2).text = "Выберите способ оплаты"
    }
}
