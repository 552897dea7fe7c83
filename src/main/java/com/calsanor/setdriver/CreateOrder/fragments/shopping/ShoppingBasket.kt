/*
 * Basket screen that lists the ShoppingManager items grouped by category and shows count, cost,
 * discount and discounted total. From it the user can change quantities, delete items, open a
 * category, share the basket or go to checkout. customViewCreated relies on the views bound in
 * initHolder, and registers this fragment as ShoppingManager's listener, which onDestroy removes.
 * Each updateBasket call rebuilds the adapter list and the totals. Quantity and deletion actions
 * forward to ShoppingManager together with the progress bar.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calsanor.setdriver.App
import com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters.BasketOrdersAdapter
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BasketItem
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.CategoryShopItem
import com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainer
import com.calsanor.setdriver.DataManager
import com.calsanor.setdriver.R
import com.calsanor.setdriver.Utils.SimpleItemDivider
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress
import com.calsanor.setdriver.buy.PurchaseCompletion
import com.calsanor.setdriver.pro.ProLogic

import kotlin.math.min

class ShoppingBasket : FragmentWithProgress(), View.OnClickListener, UpdateBasketInterface {
    private lateinit var adapter: BasketOrdersAdapter
    private var list: RecyclerView? = null
    private var shopButton: Button? = null
    private var count: TextView? = null
    private var cost: TextView? = null
    private var disc: TextView? = null
    private var result: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fr_shopping_basket, container, false)
    }

    override fun customViewCreated(view: View, savedInstanceState: Bundle?) {
        super.customViewCreated(view, savedInstanceState)
        adapter = BasketOrdersAdapter(requireActivity(), this)
        getActivator().setTitle(getString(R.string.title_basket))
        // The manager is initialised before the listener is attached and before updateSubTitle and
        // updateBasket read from it.
        ShoppingManager.init()
        ShoppingManager.setListener(this)
        shopButton!!.setOnClickListener(this)
        list!!.addItemDecoration(SimpleItemDivider(activity))
        list!!.layoutManager = LinearLayoutManager(activity)
        list!!.adapter = adapter
        updateSubTitle()
        updateBasket()

        requireView().findViewById<Button>(R.id.buttonShare).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.buttonShare).setOnClickListener {
            // The profile's mark, or a fixed fallback word when there is no profile, becomes the
            // label for shareAll. The share menu item repeats this logic.
            val mark = if (DataManager.getProfile() != null) {
                DataManager.getProfile().mark
            } else "машины"

            ProLogic.shareAll(
                mark,
                requireActivity(),
                ShoppingManager.getList().groupBy { it.category }
            )
        }
    }

    override fun notHaveData(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops ShoppingManager from calling updateBasket on a destroyed fragment.
        ShoppingManager.removeListener(this)
    }

    /**
     * Empty override that skips the base implementation, so nothing is written to the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {}

    private fun updateSubTitle() {
        // All four labels read current totals from the manager; the three money values share the
        // manager's currency suffix.
        count!!.text = "${ShoppingManager.getSize()} шт."
        cost!!.text = "${ShoppingManager.getCost()} ${ShoppingManager.getCurrency()}"
        disc!!.text = "${ShoppingManager.getDisc()} ${ShoppingManager.getCurrency()}"
        result!!.text = "${ShoppingManager.getDiscCost()} ${ShoppingManager.getCurrency()}"
    }

    public override fun onBackPressed(): Boolean {
        return false
    }

    override fun initHolder(view: View) {
        // Several ids come from roadkit.by.R, so the layout must contain views with those ids.
        list = view.findViewById(roadkit.by.R.id.list)
        shopButton = view.findViewById(R.id.buttonShop)
        count = view.findViewById(R.id.count)
        cost = view.findViewById(roadkit.by.R.id.price)
        disc = view.findViewById(roadkit.by.R.id.discount)
        result = view.findViewById(roadkit.by.R.id.resultPrice)
    }

    override fun onClick(view: View) {
        if (view.id == R.id.buttonShop) {
            App.APP.createEvent("checkout", "pressed")
            // Checkout receives the manager's current list at the moment of the click.
            activator.activateFragment(PurchaseCompletion().setData(ShoppingManager.getList()))
        }
    }

    override fun updateBasket() {
        // groupBy keeps categories in order of first appearance and keeps the item order within
        // each category. After flatten, items of one category sit together: a list with categories
        // A, B, A becomes A, A, B.
        adapter.setList(ArrayList(ShoppingManager.getList().groupBy { it.category }.values.flatten()))
        adapter.notifyDataSetChanged()
        updateSubTitle()
    }

    fun deleteItem(item: BasketItem?) {
        ShoppingManager.del(item, bar)
    }

    fun incItem(item: BasketItem) {
        // No stock limit is applied when increasing, unlike decItem.
        ShoppingManager.changeQuantity(item, bar, item.quantity + 1)
    }

    fun decItem(item: BasketItem) {
        // The new quantity is capped by stock: with quantity 5 and quantity_stock 3 it drops to 3,
        // not 4.
        ShoppingManager.changeQuantity(item, bar, min(item.quantity - 1, item.quantity_stock))
    }

    fun openCategory(category: CategoryShopItem?) {
        // Opens OrderContainer with this basket category, which may be null.
        activator.activateFragment(OrderContainer().setBasketCategory(category))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.share_basket, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.share) {
            val mark = if (DataManager.getProfile() != null) {
                DataManager.getProfile().mark
            } else "машины"

            ProLogic.shareAll(
                mark,
                requireActivity(),
                ShoppingManager.getList().groupBy { it.category }
            )
        }
        // The base result is returned even after sharing, so this method does not report the click
        // as consumed.
        return super.onOptionsItemSelected(item)
    }
}
