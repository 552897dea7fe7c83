package com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingBasket
import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingManager
import com.calsanor.setdriver.CreateOrder.fragments.shopping.UpdateBasketInterface
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.CategoryShopItem
import com.calsanor.setdriver.R
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress

/**
 * The parts shop: two tabs, the catalogue (CategoriesGrid) and the search by article
 * (SearchByArticle), shown one at a time in R.id.container. The menu holds the basket, whose icon
 * shows the basket count, and the sort items of the list the tab shows now.
 */
class OrderContainer : FragmentWithProgress(), ContainerInterface, UpdateBasketInterface {

    /**
     * Read only when the catalogue tab is first built; setting it later does not reach an existing
     * grid.
     */
    private var logic: String? = null
    private var basketCategory: CategoryShopItem? = null

    private lateinit var tabCatalog: TextView
    private lateinit var tabArticle: TextView
    /**
     * Both tabs are built on first use and then kept, so each keeps its list while the other is
     * shown.
     */
    private var grid: CategoriesGrid? = null
    private var search: SearchByArticle? = null
    private var current: FragmentWithProgress? = null
    private var sortMenu: Menu? = null

    /**
     * A position a support message carries ("[]{}#-&level&..."): the catalogue replays it.
     */
    fun setLogic(s: String): FragmentWithProgress {
        logic = s
        return this
    }

    /**
     * Opens the catalogue at this category once the categories are loaded (from the basket, for an
     * item out of stock); null opens the catalogue at its root.
     */
    fun setBasketCategory(category: CategoryShopItem?): FragmentWithProgress {
        basketCategory = category
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fr_shop_container, container, false)
    }

    override fun initHolder(view: View) {
        tabCatalog = view.findViewById(R.id.tabCatalog)
        tabArticle = view.findViewById(R.id.tabArticle)
    }

    override fun customViewCreated(view: View, savedInstanceState: Bundle?) {
        super.customViewCreated(view, savedInstanceState)
        activator.setTitle(R.string.title_catalog)
        // The listener is set before init so that any basket update init triggers reaches this
        // container; it is removed in onDestroy.
        ShoppingManager.setListener(this)
        ShoppingManager.init()
        tabCatalog.setOnClickListener { showCatalog() }
        tabArticle.setOnClickListener { showSearch() }
        showCatalog()
    }

    override fun onDestroy() {
        super.onDestroy()
        ShoppingManager.removeListener(this)
    }

    /**
     * Children brought back after a recreate get the hub and this container again.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is FragmentWithProgress) childFragment.setActivator(activator)
        if (childFragment is CategoriesGrid) childFragment.setContainer(this)
        if (childFragment is SearchByArticle) childFragment.setContainer(this)
    }

    private fun showCatalog() {
        if (grid == null) {
            val g = CategoriesGrid().setContainer(this)
            logic?.let { g.setLogic(it) }
            basketCategory?.let { g.setBasketCategory(it) }
            grid = g
        }
        show(grid!!)
    }

    private fun showSearch() {
        if (search == null) search = SearchByArticle().setContainer(this)
        show(search!!)
    }

    private fun show(fragment: FragmentWithProgress) {
        // Showing the tab already shown does nothing: it is neither re-added nor is the menu asked
        // for again.
        if (current === fragment) return
        fragment.setActivator(activator)
        val transaction = childFragmentManager.beginTransaction()
        // The tab left is hidden, not removed, so its adapter and position wait for the way back;
        // a tab is added only the first time.
        current?.let { transaction.hide(it) }
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.container, fragment)
        // Committed at once, so the transaction is done before current is set and the menu is
        // asked for again.
        transaction.commitNowAllowingStateLoss()
        current = fragment
        tabCatalog.isSelected = fragment === grid
        tabArticle.isSelected = fragment === search
        updateMenu()
    }

    override fun updateMenu() {
        activity?.invalidateOptionsMenu()
    }

    /**
     * The shown counts "in the basket" and the basket icon follow every basket change.
     */
    override fun updateBasket() {
        // The grid is refreshed only once it has a view; SearchByArticle checks its own view.
        if (grid?.view != null) grid!!.updateBasket()
        search?.updateBasket()
        updateMenu()
    }

    override fun onBackPressed(): Boolean {
        // Back goes to the tab shown; before any tab is shown, false leaves it to the hub.
        return current?.onBackPressed() ?: false
    }

    override fun notHaveData(): Boolean {
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.order_container, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Brands sort by brand or price, found articles by brand or article; other lists show no sort.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Without the basket item the menu is not this container's, so nothing is changed and
        // sortMenu keeps its old value.
        val basket = menu.findItem(R.id.basket) ?: return
        // Kept so that a sort picked later passes the same items to the adapter.
        sortMenu = menu
        CategoriesGrid.getBasketDrawable(activity)?.let { basket.icon = it }
        val brands = isBrands()
        val articles = isArticles()
        menu.findItem(R.id.sortBrand).isVisible = brands || articles
        menu.findItem(R.id.sortPrice).isVisible = brands
        menu.findItem(R.id.sortArticle).isVisible = articles
        // For articles all three items are passed, price included though hidden, so key k sits at
        // index k - 1 in both cases.
        if (brands) grid!!.adapterBrands.updateSorts(sortItems(menu, 2))
        if (articles) search!!.updateSorts(sortItems(menu, 3))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val key = when (item.itemId) {
            R.id.basket -> {
                activator.activateFragment(ShoppingBasket())
                return true
            }
            // These keys follow the order of sortItems: 1 brand, 2 price, 3 article.
            R.id.sortBrand -> 1
            R.id.sortPrice -> 2
            R.id.sortArticle -> 3
            else -> return super.onOptionsItemSelected(item)
        }
        // With no menu prepared yet, the pick is consumed without sorting.
        val menu = sortMenu ?: return true
        // Only the list on screen is sorted; a pick while neither list is shown does nothing.
        if (isBrands()) grid!!.adapterBrands.setSort(key, sortItems(menu, 2))
        else if (isArticles()) search!!.setSort(key, sortItems(menu, 3))
        return true
    }

    /**
     * The sort items in key order (1 brand, 2 price, 3 article), as many as the list's keys.
     */
    private fun sortItems(menu: Menu, count: Int): ArrayList<MenuItem> {
        // count 2 gives [sortBrand, sortPrice], count 3 adds sortArticle; count must stay within
        // 0..3. The sub list is copied into a new ArrayList.
        return arrayListOf(menu.findItem(R.id.sortBrand), menu.findItem(R.id.sortPrice), menu.findItem(R.id.sortArticle))
            .subList(0, count).toCollection(ArrayList())
    }

    private fun isBrands(): Boolean {
        val g = grid ?: return false
        // Brands only while the catalogue tab is current, has a view and its list shows the brand
        // adapter.
        return current === g && g.view != null && g.list.adapter === g.adapterBrands
    }

    private fun isArticles(): Boolean {
        val s = search ?: return false
        return current === s && s.isArticles()
    }
}
