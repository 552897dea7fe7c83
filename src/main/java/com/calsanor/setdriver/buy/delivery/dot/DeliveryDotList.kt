/*
 * Fragment screen that lists pickup points through an adapter and listener supplied by setData,
 * plus a line quoting the Minsk delivery price for the current basket. setData has to be called
 * before the view is created, because customViewCreated attaches whatever adapter and listener are
 * stored at that moment; a null adapter leaves the list empty. The price is derived from the
 * basket in ShoppingManager and from the tier thresholds and prices in FirebaseDataManager.
 */
package com.calsanor.setdriver.buy.delivery.dot

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingManager
import com.calsanor.setdriver.R
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress
import com.calsanor.setdriver.buy.sum
import com.calsanor.setdriver.managers.FirebaseDataManager
import java.math.BigDecimal

class DeliveryDotList: FragmentWithProgress()
{
    var adapter: DeliveryDotItemAdapter? = null
    private var listener: (() -> Unit)? = null

    /**
     * Returns this so the call can be chained straight after construction.
     */
    fun setData(adapter: DeliveryDotItemAdapter, listener: () -> Unit): DeliveryDotList
    {
        this.adapter = adapter
        this.listener = listener
        return this
    }

    override fun initHolder(view: View)
    {
    }

    override fun onSaveInstanceState(outState: Bundle)
    {
    }

    override fun notHaveData(): Boolean
    {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fr_delivery_dot, container, false)
    }

    override fun onBackPressed(): Boolean
    {
        return false
    }

    override fun customViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.customViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        requireView().findViewById<Button>(R.id.addItem).setOnClickListener {
            listener?.invoke()
        }
        // The button label depends on whether the adapter already holds any items; a null adapter
        // counts as zero.
        if((adapter?.itemCount ?: 0) > 0)
            requireView().findViewById<Button>(R.id.addItem).text = "Добавить еще одну точку самовывоза"
        else
            requireView().findViewById<Button>(R.id.addItem).text = "Добавить точку самовывоза"
        // The quoted price is computed once, when the view is created, so later basket changes do
        // not update it until the view is built again.
        requireView().findViewById<TextView>(R.id.minskDelivery).text = "А доставка по Минску будет стоить всего ${getMinskDeliveryPrice()} BYN"
    }

    // Picks the delivery price tier matching the basket total; missing tiers cost 0
    private fun getMinskDeliveryPrice(): Double
    {
        // Only items whose has() is true count; each one adds price times count, worked out in
        // BigDecimal before the sum.
        val total = ShoppingManager.getList().filter { it.has() }.map { BigDecimal.valueOf(it.price) * it.count.toBigDecimal() }.sum()
        // The thresholds are inclusive upper bounds checked in order. With steps of 20, 50 and
        // 100, a total of 50 takes prices[1] and a total of 101 takes prices[3].
        return if(total.toDouble() <= FirebaseDataManager.minskDelivery.minskDeliveryPriceStepOne)
        {
            FirebaseDataManager.minskDelivery.minskDeliveryPrices.getOrNull(0) ?: 0.0
        }
        else if(total.toDouble() <= FirebaseDataManager.minskDelivery.minskDeliveryPriceStepTwo)
        {
            FirebaseDataManager.minskDelivery.minskDeliveryPrices.getOrNull(1) ?: 0.0
        }
        else if(total.toDouble() <= FirebaseDataManager.minskDelivery.minskDeliveryPriceStepThree)
        {
            FirebaseDataManager.minskDelivery.minskDeliveryPrices.getOrNull(2) ?: 0.0
        }
        else
            FirebaseDataManager.minskDelivery.minskDeliveryPrices.getOrNull(3) ?: 0.0

    }
}
