/*
 * Lets the user pick one PriceOrder from a part's prices. setListener stores the part and the
 * callback, show applies the style and displays the dialog, and onViewCreated fills a vertical
 * list whose tap calls the callback and then dismisses the dialog.
 */
package com.calsanor.setdriver.Orders.info.newest.dlg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters.PriceOrder
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.OrderItemPriceable
import com.calsanor.setdriver.R

/**
 * Supplier picker dialog; setListener must run before the view is created, or the dialog closes
 * itself.
 */
class ItemsList: DialogFragment() {

    /**
     * No parent is passed, so the layout's root params are not applied to a container here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.f_payment_list, null, false)

    private lateinit var listener: (PriceOrder) -> Unit
    private lateinit var part: OrderItemPriceable


    fun setListener(part: OrderItemPriceable, listener: (PriceOrder) -> Unit): ItemsList {
        this.part = part
        this.listener = listener
        return this
    }


    /**
     * The style is set before showing because a DialogFragment reads it when it builds its dialog;
     * a null manager throws here, and the tag is empty.
     */
    fun show(manager: FragmentManager?) {

        setStyle(
            STYLE_NO_TITLE,
            R.style.CustomThemeDelete
        )

        show(manager!!,"")

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system without setListener, it has nothing to offer, so it closes.
        if (!::part.isInitialized) {
            dismiss()
            return
        }

        requireView().findViewById<TextView>(R.id.text2).text = "Выберите поставщика"

        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(activity)

        // The callback runs before dismiss, so the caller gets the choice while the dialog is
        // still attached.
        requireView().findViewById<RecyclerView>(R.id.list).adapter = ItemsAdapter(part.prices) {

            listener(it)

            dismiss()

        }


    }

}
