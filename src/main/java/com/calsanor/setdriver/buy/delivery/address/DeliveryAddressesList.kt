/*
 * Fragment that lists delivery addresses in a vertical RecyclerView above an add button. setData
 * has to run before customViewCreated, because that is where the stored adapter and listener are
 * attached to the views.
 */
package com.calsanor.setdriver.buy.delivery.address

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calsanor.setdriver.R
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress

/**
 * Shows the list of delivery addresses and a button that calls the listener to add one.
 */
class DeliveryAddressesList : FragmentWithProgress() {

    var adapter: DeliveryAddressItemAdapter? = null
    /**
     * Stays null until setData is called, so a tap on the button does nothing before then.
     */
    private var listener: (()->Unit)? = null

    /**
     * Returns the same fragment so it can be chained right after construction.
     */
    fun setData(adapter: DeliveryAddressItemAdapter, listener:()->Unit):DeliveryAddressesList{
        this.adapter = adapter
        this.listener = listener
        return this
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun notHaveData(): Boolean {
        return false
    }

    override fun initHolder(view: View) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fr_delivery_address, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun customViewCreated(view: View, savedInstanceState: Bundle?) {
        super.customViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        requireView().findViewById<Button>(R.id.addItem).setOnClickListener{
            listener?.invoke()
        }
        // A missing adapter counts as zero items. With two items the button reads "add another
        // address"; with none it asks for a first delivery address.
        if((adapter?.itemCount ?: 0)>0)
            requireView().findViewById<Button>(R.id.addItem).text = "Добавить еще один адрес"
        else
            requireView().findViewById<Button>(R.id.addItem).text = "Добавить адрес доставки"
    }


}
