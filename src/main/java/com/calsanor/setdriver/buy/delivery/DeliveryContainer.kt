/*
 * Shows the delivery-method screen: a two-tab switch between delivery addresses and pickup points,
 * with a child fragment below it that lists the saved entries of the chosen kind. The child is
 * rebuilt on every start and every tab click by replacing whatever is in the container, and each
 * rebuild gives the new list the current data from PurchaseInfoObject.purchaseInfo. Selecting an
 * entry records it and returns to prevFragment, deleting one records the deletion and rebuilds the
 * list, and the add action opens AddDot or AddAddress with this fragment as their previous screen.
 * The hint text is shown only while both lists are empty.
 */
package com.calsanor.setdriver.buy.delivery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import com.calsanor.setdriver.R
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress
import com.calsanor.setdriver.Utils.ui.TabsView
import com.calsanor.setdriver.buy.PurchaseInfoObject
import com.calsanor.setdriver.buy.delivery.address.AddAddress
import com.calsanor.setdriver.buy.delivery.address.DeliveryAddressItemAdapter
import com.calsanor.setdriver.buy.delivery.address.DeliveryAddressesList
import com.calsanor.setdriver.buy.delivery.dot.AddDot
import com.calsanor.setdriver.buy.delivery.dot.DeliveryDotItemAdapter
import com.calsanor.setdriver.buy.delivery.dot.DeliveryDotList
import com.calsanor.setdriver.managers.FirebaseDataManager

class DeliveryContainer(): FragmentWithProgress(), TabsView.OnTabClickListener {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View? {
        return inflater.inflate(R.layout.fr_purchase_delivery, container, false)
    }
    override fun initHolder(view: View) {
    }

    override fun notHaveData(): Boolean {
        return false
    }
    override fun customViewCreated(view: View, savedInstanceState: Bundle?) {
        super.customViewCreated(view, savedInstanceState)
        // The hint text comes from FirebaseDataManager with '&' standing for line breaks, so "A&B"
        // is shown as two lines.
        activator.setTitle("Способ доставки")
        requireView().findViewById<TabsView>(R.id.tabs).initText(arrayOf("Доставка", "Самовывоз"))
        requireView().findViewById<TabsView>(R.id.tabs).setListener(this)
        requireView().findViewById<TextView>(R.id.addressHint).text = FirebaseDataManager.addressHint.replace('&', '\n')
    }

    override fun onStart() {
        super.onStart()
        // Rebuilding in onStart means that returning from an add screen shows the new entry,
        // because the adapter is built from the list as it is at that moment.
        updateContainer()
    }


    override fun onResume() {
        super.onResume()
        // This is checked on each resume, so the hint disappears once either list has an entry; a
        // delete only rebuilds the list, and the hint is checked again on the next resume.
        requireView().findViewById<TextView>(R.id.addressHint).visibility =
                if (PurchaseInfoObject.purchaseInfo.addressesColumns.isEmpty() && PurchaseInfoObject.purchaseInfo.dotColumns.isEmpty()) View.VISIBLE
                else View.GONE
    }
    private fun updateContainer() {
        // Replace rather than add, so the container holds one list fragment at a time, chosen by
        // the TabsView's current pos.
        val ft = childFragmentManager.beginTransaction()
        val tabs = requireView().findViewById<TabsView>(R.id.tabs)
        val frg = getFragment(tabs.pos)
        ft.replace(requireView().findViewById<LinearLayout>(R.id.container).id, frg)
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        ft.commit()

    }
    /**
     * Pos 0 is the "Доставка" tab and yields the address list; any other value, such as 1, yields
     * the pickup-point list. Each branch gets its stored columns, its stored selected index, a
     * select callback, a delete callback that rebuilds the list, and an add action.
     */
    private fun getFragment(pos: Int): FragmentWithProgress {
        return if(pos != 0) {
            DeliveryDotList().setData(
                DeliveryDotItemAdapter(
                    PurchaseInfoObject.purchaseInfo.dotColumns,
                    PurchaseInfoObject.purchaseInfo.dotIndex,
                    { item -> PurchaseInfoObject.select(item); activator.activateFragment(prevFragment) },
                    { item -> PurchaseInfoObject.delete(item); updateContainer() }), { activator.activateFragment(AddDot().setPrevFragment(this)) }
            )
        } else {
            DeliveryAddressesList().setData(
                DeliveryAddressItemAdapter(
                    PurchaseInfoObject.purchaseInfo.addressesColumns,
                    PurchaseInfoObject.purchaseInfo.addressIndex,
                    { item -> PurchaseInfoObject.select(item); activator.activateFragment(prevFragment) },
                    { item -> PurchaseInfoObject.delete(item); updateContainer() }), { activator.activateFragment(AddAddress().setPrevFragment(this)) }
            )
        }
    }


    /**
     * Back always goes to prevFragment and returns true to mark the press as handled.
     */
    override fun onBackPressed() : Boolean {
        activator.activateFragment(prevFragment)
        return true
    }

    /**
     * updateContainer reads the position from the TabsView, not from this argument.
     */
    override fun click(pos: Int) {
        updateContainer()
    }
    
}
