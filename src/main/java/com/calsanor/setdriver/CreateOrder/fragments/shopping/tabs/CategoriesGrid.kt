/*
 * Runs the catalogue screen of the shop flow. It walks four list levels in one RecyclerView: a
 * category grid, then brands, then parts (shops), then prices. Server responses fill the matching
 * adapter, and the matching set…Adapter method swaps it into the list, refreshes titles and the
 * menu, and toggles the ask and review buttons. A position string given through setLogic is split
 * into values. Each set…Adapter call reads values to open the next level on its own, and clears it
 * once the target level is reached. A timer shows elapsed seconds while a request runs, and
 * cancelTimer ends both the timer and the pending request.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calsanor.setdriver.CreateOrder.TypeOfCreateOrder
import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingManager
import com.calsanor.setdriver.CreateOrder.fragments.shopping.UpdateBasketInterface
import com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters.PriceOrder
import com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters.ShopBrandsAdapter
import com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters.ShopCategoriesAdapter
import com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters.ShopOrdersAdapter
import com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters.ShopPricesAdapter
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BrandItem
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.CategoryShopItem
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.OrderItemPriceable
import com.calsanor.setdriver.CreateOrder.fragments.shopping.oils.OilsList
import com.calsanor.setdriver.CreateOrder.fragments.shopping.response.ShopBrandsResponse
import com.calsanor.setdriver.CreateOrder.fragments.shopping.response.ShopCategoriesResponse
import com.calsanor.setdriver.CreateOrder.fragments.shopping.response.ShopGroupedPartsResponse
import com.calsanor.setdriver.CreateOrder.fragments.shopping.response.ShopPartsResponse
import com.calsanor.setdriver.CreateOrder.fragments.shopping.sub.WriteQuestion
import com.calsanor.setdriver.DataManager
import com.calsanor.setdriver.Activity.ReviewWeb
import com.calsanor.setdriver.Fragment.NoItemsMessage
import com.calsanor.setdriver.Fragment.PromoWebAlert
import com.calsanor.setdriver.PaaymentDelivery.Container
import com.calsanor.setdriver.R
import com.calsanor.setdriver.Retrofit.API
import com.calsanor.setdriver.Retrofit.Response.MessagesResponse
import com.calsanor.setdriver.Retrofit.Response.SDCallback
import com.calsanor.setdriver.Retrofit.Response.SDFCallback
import com.calsanor.setdriver.Utils.Constants
import com.calsanor.setdriver.Utils.MTextWatcher
import com.calsanor.setdriver.Utils.SimpleItemDivider
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress
import com.calsanor.setdriver.about.HelpChat
import com.calsanor.setdriver.managers.SettingManager

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.JvmStatic

import retrofit2.Call
import retrofit2.Response

import roadkit.`by`.R as RoadkitR

class CategoriesGrid : FragmentWithProgress(), View.OnClickListener, UpdateBasketInterface {
    /**
     * Each adapter gets the same shared header views (titles, item holder, search box, help
     * views), so whichever adapter is current drives those views.
     */
    lateinit var adapterBrands: ShopBrandsAdapter
    private lateinit var adapterCategory: ShopCategoriesAdapter

    private lateinit var containerInterface: ContainerInterface

    private lateinit var adapterPrices: ShopPricesAdapter
    lateinit var adapterShop: ShopOrdersAdapter
    lateinit var list: RecyclerView

    /**
     * First fully visible row of the shop list, saved before the price list replaces it.
     * setShopsAdapter scrolls back to it, and going back to brands resets it to 0.
     */
    private var positionShop: Int = 0


    private lateinit var askButton: View

    private lateinit var titles: TextView
    private lateinit var itemHolder: ShopOrdersAdapter.Holder
    private lateinit var searchContainer: View
    private lateinit var searchClear: View
    private lateinit var searchEdit: EditText
    private lateinit var help1: View
    private lateinit var help2: View

    private lateinit var progressDialog: View
    lateinit var progressText: TextView
    private lateinit var progressBar: ProgressBar
    /**
     * Holds only the request started by openCategory. onBackPressed treats a non-null value as a
     * running load and cancels it instead of stepping back. cancelTimer sets it back to null.
     */
    private var call: Call<ShopBrandsResponse>? = null

    /**
     * Parts of the position string split on "&". Index 1 is the target level ("1" to "4"), index 2
     * a category or parent id, index 3 a brand and index 4 a shop id, matching what
     * getPositionMessage writes.
     */
    private var values: Array<String>? = null
    /**
     * Category to open once the category list has loaded; it is applied a single time and then
     * cleared.
     */
    private var basketCategory: CategoryShopItem? = null

    /**
     * Returns this so the caller can chain it. It must run before the view is created, because
     * setCategoryAdapter calls containerInterface.updateMenu and would hit an uninitialised
     * lateinit otherwise.
     */
    fun setContainer(i: ContainerInterface): CategoriesGrid {
        containerInterface = i
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fr_categories_grid, container, false)
    }

    /**
     * Views come from initHolder, which the base class is expected to call first, since every
     * lateinit view is used here. After wiring the views, this builds the four adapters, may show
     * the notice dialog, starts the timer and requests the category tree.
     */
    override fun customViewCreated(view: View, bundle: Bundle?) {
        super.customViewCreated(view, bundle)
        askButton.setOnClickListener(this)
        list.addItemDecoration(SimpleItemDivider(activity))
        // These listeners read adapterCategory only when they fire, which is after it is assigned
        // below, so wiring them first is harmless.
        searchClear.setOnClickListener {
            searchEdit.setText("")
            adapterCategory.setSearch("")
        }
        searchEdit.addTextChangedListener(object : MTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                adapterCategory.setSearch(editable.toString())
            }
        })
        adapterCategory = ShopCategoriesAdapter(
            this,
            titles,
            itemHolder,
            searchContainer,
            searchEdit,
            help1,
            help2
        )
        adapterBrands =
            ShopBrandsAdapter(this, titles, itemHolder, searchContainer, help1, help2)
        adapterPrices = ShopPricesAdapter(this, titles, itemHolder, searchContainer, help1, help2)
        adapterShop = ShopOrdersAdapter(this, titles, itemHolder, searchContainer, help1, help2)
        // The delivery rules notice keeps appearing until it has been answered twice
        if (SettingManager.get("text12 - 2", 0) < 2) {

            val builder = AlertDialog.Builder(activity, R.style.Alert)
            builder.setTitle(R.string.app_name)
            builder.setMessage("Ознакомьтесь, пожалуйста, с правилами доставки и самовывоза заказов!")
            // The positive, negative and cancel paths each add one to the stored counter, so any
            // way of closing the dialog counts toward the limit.
            builder.setPositiveButton("Ознакомиться") { di, i ->
                activator.activateFragment(Container())
                SettingManager.set("text12 - 2", SettingManager.get("text12 - 2", 0) + 1)
            }

            builder.setNegativeButton("Закрыть") { di, i ->
                SettingManager.set("text12 - 2", SettingManager.get("text12 - 2", 0) + 1)
            }
            builder.setCancelable(true)
            builder.setOnCancelListener { di ->
                SettingManager.set("text12 - 2", SettingManager.get("text12 - 2", 0) + 1)
            }
            val d = builder.create()
            // Touching outside does not dismiss, but setCancelable(true) still lets the back key
            // cancel, which the cancel listener counts.
            d.setCanceledOnTouchOutside(false)
            d.show()
        }
        startTimer()
        API.get().getShopCategories(
            DataManager
                .getUnic()
        ).enqueue(
            object : SDCallback<ShopCategoriesResponse>(
                progressDialog
            ) {
                // When the server reports errors and the first one contains the matched word,
                // ShoppingManager is told the car modification needs changing, using that error
                // text.
                override fun badResponse(response: Response<ShopCategoriesResponse>) {
                    super.badResponse(response)
                    if (response.body()!!.errors.size > 0) {
                        val error = response.body()!!.errors[0]
                        if (error.contains("модификацию")) {
                            ShoppingManager.needChangeModification(response.body()!!.errors[0])
                        }
                    }
                }

                // Runs for any finished response; stopping the timer here also hides the progress
                // overlay.
                override fun gettedResponse() {
                    super.gettedResponse()
                    cancelTimer()
                }

                // Loads the tree and shows the grid. That also starts any position restore held in
                // values, after which a pending basketCategory is opened and dropped.
                override fun goodResponse(response: Response<ShopCategoriesResponse>) {
                    adapterCategory.setCategories(response.body()!!.data)

                    setCategoryAdapter()
                    if (basketCategory != null) {
                        adapterCategory.setCategory(basketCategory)
                        basketCategory = null
                    }
                }
            })
    }

    var time = 0
    var timer: Timer? = null

    /**
     * time starts at -1 and the first tick, 10 ms later, makes it 0. Each later second adds one,
     * so the label reads 0, 1, 2… seconds. The tick runs on the timer thread, so the label is
     * written through runOnUiThread and skipped once the fragment has no activity.
     */
    fun startTimer() {
        cancelTimer()

        time = -1
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                time++
                if (activity != null) {
                    activity!!.runOnUiThread { progressText.text = "" + time }
                }
            }
        }, 10, 1000)
    }

    /**
     * Does nothing unless a timer is running. The request is cancelled and the overlay hidden only
     * inside that branch, so calling it twice is harmless.
     */
    fun cancelTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
            try {
                if (call != null) {
                    call!!.cancel()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            call = null
            progressDialog.visibility = View.GONE
        }
    }

    override fun initHolder(v: View) {
        list = v.findViewById(RoadkitR.id.list)
        askButton = v.findViewById(RoadkitR.id.buttonAsk)

        titles = v.findViewById(R.id.titles)
        itemHolder = ShopOrdersAdapter.Holder(v.findViewById(R.id.item))
        searchContainer = v.findViewById(R.id.searchContainer)
        searchClear = v.findViewById(R.id.searchClear)
        searchEdit = v.findViewById(R.id.searchEdit)
        progressDialog = v.findViewById(R.id.progress)
        progressText = v.findViewById(R.id.progressText)
        progressBar = v.findViewById(R.id.progressBarCenter)
        help1 = v.findViewById(R.id.help1)
        help2 = v.findViewById(R.id.help2)
    }

    /**
     * Nothing is written to the bundle, so values, adapters and the current level are not kept
     * across recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {}

    /**
     * Any back press drops a pending restore. A running category load is cancelled; otherwise the
     * list steps up one level: prices to shops, shops to brands, brands to categories. At the
     * category level, adapterCategory gets the first chance to go up its own tree, and only when
     * it declines does the flow return to TypeOfCreateOrder. The event is always reported as
     * handled.
     */
    override fun onBackPressed(): Boolean {
        values = null
        if (call != null) {
            cancelTimer()
        } else {
            if (list.adapter == adapterShop) {
                positionShop = 0
                setBrandsAdapter()
            } else if (list.adapter == adapterBrands) {
                setCategoryAdapter()
            } else if (list.adapter == adapterPrices) {
                setShopsAdapter()
            } else if (!adapterCategory.onBackPressed()) {
                activator.activateFragment(TypeOfCreateOrder())
            }
        }
        return true
    }

    /**
     * Shows the categories in a 4-column grid. During a restore with a parent id other than "-1",
     * it opens that parent, or drops the restore if the id is unknown. A target of "1" ends the
     * restore here.
     */
    private fun setCategoryAdapter() {
        val manager = GridLayoutManager(activity, 4)
        list.layoutManager = manager
        adapterCategory.setGrid(manager)
        list.adapter = adapterCategory
        adapterCategory.updateTitles()
        containerInterface.updateMenu()
        if (adapterCategory.parent != null && values != null && values!![2] != "-1") {
            val parentCategory = adapterCategory.parent!!.getParentById(values!![2].toInt())
            if (parentCategory != null) {
                adapterCategory.openParent(parentCategory)
            } else {
                values = null
            }


            if (values != null && values!![1] == "1") {
                values = null
            }
        }
        hideReviewButton()
    }

    /**
     * Switches to the linear shop list and returns to the saved scroll row. With a shop id at
     * index 4 it opens that shop's prices. Target "3" stops the restore at this level.
     */
    internal fun setShopsAdapter() {
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapterShop
        adapterShop.updateTitles()
        if (positionShop != 0) {
            list.scrollToPosition(positionShop)
        }
        containerInterface.updateMenu()
        if (values != null && values!!.size > 4) {
            val shopItem = adapterShop.getShop(values!![4].toInt())
            if (shopItem != null) {
                openShops(shopItem, adapterBrands.category, adapterShop.brand)
            } else {
                values = null
            }
        }
        if (values != null && values!![1] == "3") {
            values = null
        }
        hideReviewButton()
    }

    /**
     * Shows the brand list and, during a restore, opens the brand at index 3 if present. For
     * "[]{}#-&2&15" the split gives four parts, index 3 is missing and values[1] is "2", so the
     * restore stops on the brand list. The review button, which depends on the category, is shown
     * only at this level.
     */
    internal fun setBrandsAdapter() {
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapterBrands
        adapterBrands.updateTitles()
        containerInterface.updateMenu()
        if (values != null && values!!.size > 3) {
            if (adapterBrands.hasBrand(values!![3])) {
                openBrand(
                    adapterBrands.getBrand(values!![3]),
                    adapterBrands.category
                )
            } else {
                values = null
            }
        }

        if (values != null && values!![1] == "2") {
            values = null
        }
        showReviewButton(adapterBrands.category)
    }


    /**
     * The cast assumes the current manager is linear (the shop list). It records the scroll row
     * before replacing the manager, because the new manager starts at the top.
     */
    private fun setPricesAdapter() {
        val manager = list.layoutManager as LinearLayoutManager?
        positionShop = manager!!.findFirstCompletelyVisibleItemPosition()
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapterPrices
        adapterPrices.updateTitles()
        containerInterface.updateMenu()
        if (values != null && values!![1] == "4") {
            values = null
        }
        hideReviewButton()
    }

    override fun onClick(v: View) {
        if (v.id == RoadkitR.id.buttonAsk) {
            showAskMessage()
        }
    }

    private fun showAskMessage() {
        WriteQuestion().setListener { helpReason -> sendMessageToHelp(helpReason) }.show(fragmentManager)
    }

    /**
     * Sends a support message with the car profile, the stored push id (empty when unset), the
     * question text with the current category title, and a Base64 screenshot of the activity. The
     * screenshot is the root view's drawing cache, copied into a new bitmap and scaled to at most
     * three quarters of MAX_SIZE. On success it chains into sendPositionMessage, so the chat opens
     * only after both messages are accepted.
     */
    internal fun sendMessageToHelp(user_data: String) {
        val map = HashMap<String, Any>()
        map["car_profile"] = DataManager.getUnic()
        val push = SettingManager.get("push", "")
        map["gcmid"] = push

        // At the grid, the title is the open parent's title, or a fixed label for the root; at any
        // other level it is the brands' category title.
        val message = getString(
            R.string.ui_question_in_category,
            if (list.adapter == adapterCategory) if (adapterCategory.parent?.title == null) "Корневая" else adapterCategory.parent!!.title else adapterBrands.category.title,
            user_data
        )
        map["message"] = message

        val v = activity!!.window.decorView.rootView
        v.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(v.drawingCache)
        v.isDrawingCacheEnabled = false
        val bitmapString = Constants.getBase64(Constants.makeNormalSize(bitmap, Constants.MAX_SIZE * 3 / 4))
        map["image"] = bitmapString
        API.get().addSupportMessage(map).enqueue(
            object : SDFCallback<MessagesResponse>(
            bar
            ) {
                override fun goodResponse(response: Response<MessagesResponse>) {
                    sendPositionMessage()
                }

                override fun preFailure() {}
            })
    }

    private fun sendPositionMessage() {
        val map = HashMap<String, Any>()
        map["car_profile"] = DataManager.getUnic()
        val push = SettingManager.get("push", "")
        map["gcmid"] = push
        map["message"] = getPositionMessage()
        API.get().addSupportMessage(map).enqueue(object : SDFCallback<MessagesResponse>(bar) {
            override fun goodResponse(response: Response<MessagesResponse>) {
                activator.activateFragment(HelpChat())
            }

            override fun preFailure() {}
        })
    }

    // Encodes the current screen as "&"-separated parts, the format setLogic reads back
    private fun getPositionMessage(): String {
        var position = "[]{}#-&"
        if (list.adapter === adapterShop) {
            position += "3&" + adapterBrands.category.id + "&" + adapterShop.brand
        } else if (list.adapter === adapterBrands) {
            position += "2&" + adapterBrands.category.id
        } else if (list.adapter === adapterPrices) {
            position += "4&" + adapterBrands.category.id + "&" + adapterShop.brand + "&" + adapterPrices.item.id
        } else if (list.adapter === adapterCategory) {
            position += "1&" + if (adapterCategory.parent == null) "-1" else adapterCategory.parent!!.id
        }
        return position
    }

    /**
     * Loads brands for the tapped category and tracks the call so back can cancel it. An empty
     * result offers a dialog that can send the user's text to support, and the list stays on the
     * categories. A null body changes nothing.
     */
    fun openCategory(item: CategoryShopItem) {
        startTimer()
        call = API.get()
            .getShopParts(DataManager.getUnic(), item.id)

        if (call != null) {
            call!!.enqueue(object : SDCallback<ShopBrandsResponse?>(
                progressDialog
            ) {
                override fun gettedResponse() {
                    super.gettedResponse()
                    cancelTimer()
                }

                override fun goodResponse(response: Response<ShopBrandsResponse?>) {
                    if (response.body() != null) {
                        if (response.body()!!.data.isEmpty()) {
                            NoItemsMessage()
                                .setListener(object : NoItemsMessage.ChooseListener {
                                    override fun sendMessage(message: String) {
                                        sendMessageToHelp(message)
                                    }

                                    override fun cancel() {}
                                }).show(fragmentManager)
                        } else {
                            adapterBrands.setList(response.body()!!.data, item)
                            setBrandsAdapter()
                        }
                    }
                }
            })
        }
    }

    /**
     * Category group 1 uses the grouped request with an extra argument of 1. Its result is
     * flattened into one list where each group adds a header string "attribute - group" followed
     * by its parts: two groups of 2 and 3 parts give 7 rows. Other categories load a flat part
     * list. These requests are not stored in call.
     */
    fun openBrand(brand: BrandItem, category: CategoryShopItem) {
        startTimer()

        if (category.group == 1) {
            API.get().getShopParts(
                DataManager.getUnic(),
                category.id,
                brand.brand,
                1
            ).enqueue(
                object : SDCallback<ShopGroupedPartsResponse?>(
                    progressDialog
                ) {
                    override fun gettedResponse() {
                        super.gettedResponse()
                        cancelTimer()
                    }

                    override fun goodResponse(response: Response<ShopGroupedPartsResponse?>) {
                        if (response.body() != null) {
                            val list = ArrayList<Any>()
                            for (i in response.body()!!.data) {
                                list.add(i.attribute + " - " + i.group)
                                list.addAll((i.parts))
                            }
                            adapterShop.setList(list, brand, category)
                            setShopsAdapter()
                        }
                    }
                })
        } else {
            API.get().getShopParts(
                DataManager.getUnic(),
                category.id,
                brand.brand
            ).enqueue(
                object : SDCallback<ShopPartsResponse?>(
                    progressDialog
                ) {
                    override fun gettedResponse() {
                        super.gettedResponse()
                        cancelTimer()
                    }

                    override fun goodResponse(response: Response<ShopPartsResponse?>) {
                        if (response.body() != null) {
                            val list: ArrayList<Any?> = ArrayList<Any?>()
                            list.addAll(response.body()!!.data)
                            adapterShop.setList(list, brand, category)
                            setShopsAdapter()
                        }
                    }
                })
        }
    }

    /**
     * No request is made; the price list is built from the item already loaded.
     */
    fun openShops(item: OrderItemPriceable,
                  category: CategoryShopItem, brandItem: BrandItem) {

        adapterPrices.setList(item, category, brandItem)
        setPricesAdapter()
    }

    /**
     * The progress bar is handed to ShoppingManager, which adds the article at the chosen price
     * and category.
     */
    fun addInBasket(
        item: OrderItemPriceable,
        price: PriceOrder,
        category: CategoryShopItem
    ) {
        ShoppingManager.add(
            progressBar, item.brand, item.getArticle(),
            price.id,
            category.id, price.buy
        )
    }

    /**
     * Both price and shop rows are redrawn, so basket changes show on either level.
     */
    override fun updateBasket() {
        adapterPrices.notifyDataSetChanged()
        adapterShop.notifyDataSetChanged()
    }

    override fun notHaveData(): Boolean {
        return false
    }

    /**
     * A failed split leaves values unchanged. The restore runs only once the categories load, so
     * this is meant to be called before the view is created.
     */
    fun setLogic(s: String): FragmentWithProgress {
        try {
            values = s.split("&").toTypedArray()
        } catch (e: Exception) {
        }
        return this
    }

    fun openOils() {
        activator.activateFragment(OilsList())
    }

    fun setBasketCategory(category: CategoryShopItem): FragmentWithProgress {
        basketCategory = category
        return this
    }

    fun openPromoUrl() {
        PromoWebAlert().show(childFragmentManager)
    }

    private var task: AsyncTask<Void?, Void?, Boolean?>? = null

    /**
     * Both buttons are hidden while any earlier check is cancelled and a new one probes the
     * category's review page off the main thread. Afterwards the review button appears and opens
     * ReviewWeb with the category page when the probe returned 200, or the general reviews page
     * otherwise. The ask button stays hidden on this level. Exceptions after the view is gone are
     * swallowed.
     */
    private fun showReviewButton(category: CategoryShopItem) {
        val reviewButton = requireView().findViewById<Button>(R.id.buttonReview)
        reviewButton.visibility = View.GONE
        val askButton = requireView().findViewById<Button>(R.id.buttonAsk)
        askButton.visibility = View.GONE
        val url = "https://app.partsstore.example/reviews_${category.id}"
        task?.cancel(true)
        task = object : AsyncTask<Void?, Void?, Boolean?>() {

            override fun doInBackground(vararg params: Void?): Boolean {
                return try {
                    checkUrl(url)
                } catch (e: Exception) {
                    false
                }
            }

            override fun onPostExecute(result: Boolean?) {
                super.onPostExecute(result)
                try {
                    requireView().findViewById<Button>(R.id.buttonReview).visibility = View.VISIBLE
                    if (result == true) {
                        requireView().findViewById<Button>(R.id.buttonReview).setOnClickListener {

                            val reviewWebIntent =
                                Intent(requireContext(), ReviewWeb::class.java).apply {
                                    putExtra("url", url)
                                }
                            requireActivity().startActivity(reviewWebIntent)
                        }
                    } else {
                        requireView().findViewById<Button>(R.id.buttonReview).setOnClickListener {
                            val reviewWebIntent =
                                Intent(requireContext(), ReviewWeb::class.java).apply {
                                    putExtra("url", "https://app.partsstore.example/reviews/")
                                }
                            requireActivity().startActivity(reviewWebIntent)
                        }
                    }
                } catch (_: Exception) {
                }
            }

        }
        task!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    @Throws(IOException::class)
    internal fun checkUrl(urlString: String): Boolean {
        val url = URL(urlString)
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        val responseCode = connection.responseCode
        return responseCode == HttpURLConnection.HTTP_OK
    }

    /**
     * Every level except brands uses this, so there the ask button is visible and the review
     * button is not.
     */
    private fun hideReviewButton() {
        val reviewButton = requireView().findViewById<Button>(R.id.buttonReview)
        reviewButton.visibility = View.GONE
        val askButton = requireView().findViewById<Button>(R.id.buttonAsk)
        askButton.visibility = View.VISIBLE
    }

    companion object {

        @JvmStatic
        fun getBasketDrawable(activity: Activity?): Drawable? {
            var drawable: Drawable? = null
            try {

                if (activity != null) {
                    val iconView =
                        activity.layoutInflater.inflate(R.layout.el_bascet_icon, null, false)
                    val layout = iconView as RelativeLayout
                    val text = layout.findViewById<TextView>(R.id.text)
                    text.text = "" + ShoppingManager.getSize()
                    layout.measure(
                        View.MeasureSpec.makeMeasureSpec(
                            0,
                            View.MeasureSpec.UNSPECIFIED
                        ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)
                    layout.isDrawingCacheEnabled = true
                    layout.buildDrawingCache()
                    val bmp = layout.drawingCache
                    drawable = BitmapDrawable(activity.resources, bmp)
                }
            } catch (e: Exception) {
            }
            return drawable
        }
    }

}
