/*
 * Walks down three levels in one RecyclerView, each with its own adapter: articles matching the
 * query, then one article with its analogues, then the price offers of one part. search fills the
 * first level, openArticle loads the second from the server, openShops fills the third from data
 * already held, and addInBasket sends a chosen offer to ShoppingManager. Every switch attaches the
 * adapter, refreshes the shared header views, hides the empty text and asks the container to
 * rebuild the menu, so that the sort items match the level shown. setContainer has to be called
 * first, or those menu refreshes are skipped.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calsanor.setdriver.CreateOrder.TypeOfCreateOrder
import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingManager
import com.calsanor.setdriver.CreateOrder.fragments.shopping.UpdateBasketInterface
import com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters.PriceOrder
import com.calsanor.setdriver.CreateOrder.fragments.shopping.article.ArticleItem
import com.calsanor.setdriver.CreateOrder.fragments.shopping.article.ArticleResponse
import com.calsanor.setdriver.CreateOrder.fragments.shopping.article.ArticlesAdapter
import com.calsanor.setdriver.CreateOrder.fragments.shopping.article.ShopOrdersArticleAdapter
import com.calsanor.setdriver.CreateOrder.fragments.shopping.article.ShopPricesArticleAdapter
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.OrderItemPriceable
import com.calsanor.setdriver.CreateOrder.fragments.shopping.response.ShopPartsResponse
import com.calsanor.setdriver.R
import com.calsanor.setdriver.Retrofit.API
import com.calsanor.setdriver.Retrofit.Response.SDCallback
import com.calsanor.setdriver.Utils.SimpleItemDivider
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress

import retrofit2.Response

/**
 * The search by article tab: the articles that contain what was typed, then one article with its
 * analogues, then the offers of one of them, which go to the basket without a category. Back
 * steps up the same levels.
 */
class SearchByArticle : FragmentWithProgress(), UpdateBasketInterface {
    /**
     * Null until setContainer is called; every updateMenu call then does nothing.
     */
    private var containerInterface: ContainerInterface? = null

    private lateinit var list: RecyclerView
    private lateinit var titles: TextView
    /**
     * This holder, along with titles, searchContainer, help1 and help2, is passed to all three
     * adapters, and each refreshes these views through updateTitles when it is attached.
     */
    private lateinit var itemHolder: ShopOrdersArticleAdapter.Holder
    private lateinit var searchContainer: View
    private lateinit var searchEdit: EditText
    private lateinit var searchButton: View
    private lateinit var empty: TextView
    private lateinit var help1: View
    private lateinit var help2: View

    private lateinit var adapterArticles: ArticlesAdapter
    private lateinit var adapterShop: ShopOrdersArticleAdapter
    private lateinit var adapterPrices: ShopPricesArticleAdapter

    fun setContainer(i: ContainerInterface): SearchByArticle {
        containerInterface = i
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fr_search_article, container, false)
    }

    override fun initHolder(v: View) {
        list = v.findViewById(roadkit.by.R.id.list)
        titles = v.findViewById(R.id.titles)
        itemHolder = ShopOrdersArticleAdapter.Holder(v.findViewById(R.id.item))
        searchContainer = v.findViewById(R.id.searchContainer)
        searchEdit = v.findViewById(R.id.searchEdit)
        searchButton = v.findViewById(R.id.searchButton)
        empty = v.findViewById(R.id.empty)
        help1 = v.findViewById(R.id.help1)
        help2 = v.findViewById(R.id.help2)
    }

    override fun customViewCreated(view: View, bundle: Bundle?) {
        super.customViewCreated(view, bundle)
        // The adapters are built here, after initHolder has bound the views they take. Since they
        // are lateinit, any use before this point throws.
        adapterArticles = ArticlesAdapter(this, titles, itemHolder, searchContainer, help1, help2)
        adapterShop = ShopOrdersArticleAdapter(this, titles, itemHolder, searchContainer, help1, help2)
        adapterPrices = ShopPricesArticleAdapter(this, titles, itemHolder, searchContainer, help1, help2)
        list.layoutManager = LinearLayoutManager(activity)
        list.addItemDecoration(SimpleItemDivider(activity))
        searchButton.setOnClickListener { search() }
        searchEdit.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                search()
                true
            } else false
        }
        // The tab opens on the articles level, which is empty until the first search.
        setArticlesAdapter()
    }

    private fun search() {
        // An empty query is still sent; the reply decides what is shown.
        val q = searchEdit.text.toString().trim()
        API.get().getArticles(q).enqueue(object : SDCallback<ArticleResponse>(bar) {
            override fun goodResponse(response: Response<ArticleResponse>) {
                val body = response.body()!!
                adapterArticles.setList(body.data)
                // setArticlesAdapter hides the empty text, so the message has to be set after it,
                // or it would be hidden again.
                setArticlesAdapter()
                // Nothing found comes back as status not_found with the reason in message.
                showEmpty(if (body.data.isEmpty()) body.message ?: getString(R.string.ui_nothing_found) else null)
            }
        })
    }

    fun openArticle(article: ArticleItem) {
        // The request is keyed by both the article and the brand of the picked row.
        API.get().getArticleItems(article.article, article.brand).enqueue(object : SDCallback<ShopPartsResponse>(bar) {
            override fun goodResponse(response: Response<ShopPartsResponse>) {
                val data = response.body()!!.data
                // On an empty reply the list stays on its current level and only the message
                // appears.
                if (data.isEmpty()) {
                    showEmpty(response.body()!!.message ?: getString(R.string.ui_nothing_found))
                    return
                }
                // The article asked for comes first, its analogues after it.
                val rows = ArrayList<Any>()
                // For example, 3 parts give 5 rows: the found header, part 0, the analogues
                // header, then parts 1 and 2. A single part gives 2 rows and no analogues header.
                rows.add(getString(R.string.ui_article_found))
                rows.add(data[0])
                if (data.size > 1) {
                    rows.add(getString(R.string.ui_article_analogues))
                    rows.addAll(data.subList(1, data.size))
                }
                adapterShop.setList(rows, article)
                setShopsAdapter()
            }
        })
    }

    /**
     * Makes no request, because the offers come inside the item.
     */
    fun openShops(item: OrderItemPriceable) {
        adapterPrices.setList(item)
        list.adapter = adapterPrices
        adapterPrices.updateTitles()
        showEmpty(null)
        containerInterface?.updateMenu()
    }

    fun addInBasket(item: OrderItemPriceable, price: PriceOrder) {
        // The category is null, because a part found by article enters the basket without one.
        ShoppingManager.add(bar, item.brand, item.getArticle(), price.id, null, price.buy)
    }

    private fun setArticlesAdapter() {
        list.adapter = adapterArticles
        adapterArticles.updateTitles()
        showEmpty(null)
        containerInterface?.updateMenu()
    }

    private fun setShopsAdapter() {
        list.adapter = adapterShop
        adapterShop.updateTitles()
        showEmpty(null)
        containerInterface?.updateMenu()
    }

    /**
     * Null clears the text and hides the view.
     */
    private fun showEmpty(message: String?) {
        empty.text = message
        empty.visibility = if (message == null) View.GONE else View.VISIBLE
    }

    fun isArticles(): Boolean {
        // True only when the articles level is attached and holds at least one row; the container
        // shows the brand and article sort items only then. The view check keeps this false before
        // the view exists.
        return view != null && list.adapter === adapterArticles && adapterArticles.itemCount > 0
    }

    /**
     * Sorting applies only to the articles level, with key 1 for brand and 3 for article.
     */
    fun setSort(key: Int, items: ArrayList<MenuItem>) {
        adapterArticles.setSort(key, items)
    }

    fun updateSorts(items: ArrayList<MenuItem>) {
        adapterArticles.updateSorts(items)
    }

    override fun updateBasket() {
        // Redraws whichever level is attached, so the basket counts follow each change; skipped
        // while there is no view.
        if (view != null) list.adapter?.notifyDataSetChanged()
    }

    override fun onBackPressed(): Boolean {
        // Back goes from prices to shops, then to articles, then leaves the shop for
        // TypeOfCreateOrder. It always returns true, so the hub never takes its own back step from
        // this tab.
        if (list.adapter === adapterPrices) setShopsAdapter()
        else if (list.adapter === adapterShop) setArticlesAdapter()
        else activator.activateFragment(TypeOfCreateOrder())
        return true
    }

    override fun notHaveData(): Boolean {
        return false
    }
}
