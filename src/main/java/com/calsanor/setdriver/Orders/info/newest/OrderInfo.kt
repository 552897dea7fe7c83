/*
 * Shows one placed order (cost, status, delivery terms, payment, invoice state, phones, schedule,
 * photos, client comment and items) and sends the user on to the map, return, service-book and
 * invoice-payment screens. setOrder must supply the order before the view is created, because
 * customViewCreated fills everything from it and stops early when it is null. customViewCreated
 * relies on the view fields that initHolder finds. A background database query marks the order
 * items already recorded in the service book. BackManager updates and addInBasket calls from the
 * item adapter reuse the same order to rebuild the list or fill the shopping basket.
 */
package com.calsanor.setdriver.Orders.info.newest

import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calsanor.setdriver.Activity.PayInvoice
import com.calsanor.setdriver.App
import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingManager
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BasketItem
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.PlacedOrderItem
import com.calsanor.setdriver.CreateOrder.fragments.shopping.oils.OilsList
import com.calsanor.setdriver.CreateOrder.fragments.shopping.response.ShopPartsResponse
import com.calsanor.setdriver.DataManager
import com.calsanor.setdriver.Models.CallShower
import com.calsanor.setdriver.Orders.OrdersList
import com.calsanor.setdriver.Orders.common.BackManager
import com.calsanor.setdriver.Orders.info.newest.add.AddInService
import com.calsanor.setdriver.Orders.info.newest.back.BackOrder
import com.calsanor.setdriver.Orders.info.newest.back.WhyBack
import com.calsanor.setdriver.Orders.info.newest.dlg.ItemsList
import com.calsanor.setdriver.R
import com.calsanor.setdriver.Retrofit.API
import com.calsanor.setdriver.Retrofit.Response.SDCallback
import com.calsanor.setdriver.Utils.NonScrollListView
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress
import com.calsanor.setdriver.bonuses.one.HorizontalImageAdapter
import com.calsanor.setdriver.bonuses.one.ScheduleAdapter
import com.calsanor.setdriver.buy.PurchaseAdditionalManager

import retrofit2.Response

/**
 * Acts as the click handler for the map, return and service buttons, as the BackManager update
 * listener, and as the basket listener passed to every ShopItemOrderAdapter it builds.
 */
class OrderInfo : FragmentWithProgress(), View.OnClickListener, BackManager.BackUpdateListener, AddInBasketListener {
    /**
     * Every step after the null check in customViewCreated reads this with !!, so it has to stay
     * set for as long as the screen is shown.
     */
    var item: PlacedOrderItem? = null
    var showMap: View? = null
    var addInService: View? = null
    var wantBack: View? = null

    var additionalCostText: TextView? = null
    var costText: TextView? = null
    var statusText: TextView? = null
    var deliveryText: TextView? = null

    private var images: RecyclerView? = null

    private var list: NonScrollListView? = null
    private var schedule: NonScrollListView? = null
    private var phonesList: NonScrollListView? = null

    /**
     * Returns this so the call can be chained inside an activateFragment call.
     */
    fun setOrder(item: PlacedOrderItem?): FragmentWithProgress {
        this.item = item
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fr_order_info, container, false)

    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is saved for this screen
    }

    override fun customViewCreated(view: View, savedInstanceState: Bundle?) {
        super.customViewCreated(view, savedInstanceState)
        if (item == null) {
            return
        }
        activator.setTitle(getString(R.string.title_order_num, "" + item!!.uiId))

        showMap!!.setOnClickListener(this)
        addInService!!.setOnClickListener(this)
        wantBack!!.setOnClickListener(this)

        // Registers this fragment so that updateByBackManager rebuilds the item list whenever
        // BackManager reports a change.
        BackManager.setListener(this)
        costText!!.text = getString(R.string.ui_full_cost, item!!.fullCost)
        deliveryText!!.text = getString(R.string.ui_delivery_by_myself, item!!.deliveryString)
        statusText!!.text = getString(R.string.ui_your_status, item!!.status)

        if (item!!.payment_method == null) {
            payment!!.visibility = View.GONE
        } else {
            payment!!.visibility = View.VISIBLE
            paymentName!!.text = item!!.payment_method.title
            paymentDescription!!.text = item!!.payment_method.description
        }

        if (item!!.payment_invoice == null || item!!.payment_invoice.isEmpty()) {
            payInvoice!!.visibility = View.GONE
            paid!!.visibility = View.GONE
        } else if (item!!.payment_invoice == "https://paid") {
            payInvoice!!.visibility = View.GONE
            paid!!.visibility = View.VISIBLE
        } else {

            paid!!.visibility = View.GONE
            payInvoice!!.visibility = View.VISIBLE
            payInvoice!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    activator.activateFragment(PayInvoice().setInvoice(item!!.payment_invoice, item!!.payment_method.title).setPrevFragment(this@OrderInfo))
                }
            })
        }

        schedule!!.adapter = ScheduleAdapter(activity, item!!.delivery.schedule)
        // ArrayAdapter draws each CallShower with its toString inside the i_phone_delivery row.
        phonesList!!.adapter = ArrayAdapter<CallShower>(activity!!, R.layout.i_phone_delivery, item!!.delivery.phonesS)
        phonesList!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val caller = parent.getAdapter() as ArrayAdapter<*>
                val phone = caller.getItem(position) as CallShower?
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone!!.phone))
                activity!!.startActivity(intent)
            }
        })

        // Built the same way as in updateByBackManager, so both paths show the same
        // BackManager.filtred subset of the items.
        adapter = ShopItemOrderAdapter(BackManager.filtred(item!!.items), activity, this)

        list!!.adapter = adapter

        // A cancelled order hides all three actions. An order that is not yet isGetted hides only
        // the return button. The service button stays visible and is guarded in onClick instead.
        if (item!!.isCanceled) {
            showMap!!.visibility = View.GONE
            addInService!!.visibility = View.GONE
            wantBack!!.visibility = View.GONE
        }

        if (!item!!.isGetted) {
            wantBack!!.visibility = View.GONE
        }

        // Four cases. A null or 0.0 price with isDelivery hides subCon and shows free delivery. A
        // null or 0.0 price without it hides the cost line. A price such as 5.0 with isDelivery
        // hides subCon and shows "Доставка: 5.0 BYN". Without isDelivery it shows "Доставка в
        // отделение: 5.0 BYN".
        if (item!!.delivery_price == null || item!!.delivery_price == 0.0) {
            if (PurchaseAdditionalManager.isDelivery(item!!.delivery.id)) {
                val subCon: View = view.findViewById(R.id.subCon)
                subCon.visibility = View.GONE
                additionalCostText!!.text = "Доставка: бесплатно"
            } else {
                additionalCostText!!.visibility = View.GONE
            }
        } else {
            if (PurchaseAdditionalManager.isDelivery(item!!.delivery.id)) {
                val subCon: View = view.findViewById(R.id.subCon)
                subCon.visibility = View.GONE
                additionalCostText!!.text = "Доставка: ${item!!.delivery_price} BYN"
            } else {
                additionalCostText!!.text = "Доставка в отделение: ${item!!.delivery_price} BYN"
            }
        }

        // This id comes from roadkit.by.R, as do several ids in initHolder, while the others come
        // from the app's own R.
        val comment: TextView = view.findViewById(roadkit.by.R.id.comment)
        comment.text = item!!.client_comment

        // Shown here unless the order is cancelled. The background query below may hide it again.
        addInService!!.visibility = if (item!!.isCanceled) View.GONE else View.VISIBLE

        // Marks the order items already added to the service book
        object : AsyncTask<Void, Void, Void>() {
            /**
             * Runs on the main thread after doInBackground has filled serviceItemIds, and copies
             * the ids into the current adapter's selection before the count check.
             */
            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                adapter!!.selected.addAll(serviceItemIds)
                // -1 is left out of the count so it does not match a real item. For example, 3
                // items with ids {5, 7, 9, -1} becomes size 3, and the button is hidden.
                serviceItemIds.remove(-1)
                if (item!!.items.size == serviceItemIds.size)
                    addInService!!.visibility = View.GONE
                adapter!!.notifyDataSetChanged()
            }

            /**
             * Runs off the main thread. It clears the shared set, then for each order-item record
             * of this order id collects the itemId of every service item stored under it. For
             * example, records holding services {5} and {5, 7} give the set {5, 7}.
             */
            override fun doInBackground(vararg params: Void?): Void? {
                serviceItemIds.clear()
                App.APP.db.serviceDao.getOrderItems(item!!.id).forEach {
                    App.APP.db.serviceDao.getServicesItems(it!!.id).forEach {
                        serviceItemIds.add(it!!.itemId)
                    }
                }
                return null
            }

        }.execute()

        // Without images the RecyclerView is left with no layout manager or adapter.
        if (item!!.delivery.hasImages()) {
            images!!.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            images!!.adapter = HorizontalImageAdapter(activity, item!!.delivery.imagesObject)
        }

    }

    override fun notHaveData(): Boolean {
        return false
    }

    /**
     * Each field found here is later dereferenced with !!, so each id must exist in the view
     * passed in. paid is looked up under the id payid.
     */
    override fun initHolder(v: View) {
        showMap = v.findViewById<View>(roadkit.by.R.id.deliveryButton)
        addInService = v.findViewById<View>(R.id.addInService)
        wantBack = v.findViewById<View>(R.id.wantBack)
        list = v.findViewById(roadkit.by.R.id.list)
        schedule = v.findViewById(roadkit.by.R.id.schedule)
        phonesList = v.findViewById(R.id.list_phones)
        costText = v.findViewById(R.id.costText)
        additionalCostText = v.findViewById(R.id.costAdditionalText)
        statusText = v.findViewById(R.id.statusText)
        deliveryText = v.findViewById(R.id.deliveryText)

        images = v.findViewById(R.id.images)

        payInvoice = v.findViewById(R.id.payInvoice)
        paid = v.findViewById(R.id.payid)
        payment = v.findViewById(roadkit.by.R.id.paymentContainer)
        paymentName = v.findViewById(roadkit.by.R.id.paymentName)
        paymentDescription = v.findViewById(roadkit.by.R.id.paymentSubInfo)
    }

    /**
     * Always replaces the screen with a new OrdersList and consumes the event, whatever screen
     * came before.
     */
    override fun onBackPressed(): Boolean {
        activator.activateFragment(OrdersList())
        return true
    }

    /**
     * Dispatches on the clicked view's id. Ids that match no branch are ignored.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            roadkit.by.R.id.deliveryButton -> {
                // Opens the map with the order's latLng as the end point and this fragment as the
                // one to return to.
                activator.activateFragment(MapOrder().setEnd(item!!.latLng).setPrevFragment(this))
            }
            R.id.wantBack -> {
                // The reason picked in the WhyBack dialog is passed, together with the order, to
                // the BackOrder screen.
                WhyBack().setListener(object : WhyBack.ChooseListener {
                    override fun setWhy(why: String) {
                        activator.activateFragment(BackOrder().setWhy(why).setOrder(item).setPrevFragment(this@OrderInfo))
                    }
                }).show(fragmentManager)
            }
            R.id.addInService -> {
                // The button can be visible for an order that is not yet isGetted, so this check
                // shows a toast instead of opening AddInService.
                if (!item!!.isGetted) {
                    Toast.makeText(activity, "Сначала заказ необходимо забрать", Toast.LENGTH_SHORT).show()
                } else {
                    activator.activateFragment(AddInService().setOrder(item).setPrevFragment(this))
                }
            }
        }
    }

    /**
     * Replaced on every BackManager update. onPostExecute marks whichever adapter is current when
     * it runs.
     */
    private var adapter: ShopItemOrderAdapter? = null

    /**
     * Written by doInBackground and read later by onPostExecute. Being a set, an item recorded
     * under several services is counted once.
     */
    private val serviceItemIds = HashSet<Int>()

    override fun updateByBackManager() {
        // Builds a fresh adapter rather than updating the old one, so the list reflects the
        // current BackManager.filtred result.
        adapter = ShopItemOrderAdapter(BackManager.filtred(item!!.items), activity, this)
        list!!.adapter = adapter
    }

    /**
     * Filled in initHolder and switched between visible and hidden by the payment and invoice
     * checks in customViewCreated.
     */
    var payInvoice: View? = null
    var paid: View? = null
    var payment: View? = null
    var paymentName: TextView? = null
    var paymentDescription: TextView? = null

    /**
     * A basket item with no category is added through addOil in the oils category and quantity
     * 1. Otherwise the category's parts are fetched, and the one with the same article is offered
     * for choosing a price.
     */
    override fun addInBasket(basketItem: BasketItem) {
        if (basketItem.category == null) {
            ShoppingManager.addOil(bar, basketItem.brand, basketItem.article, basketItem.provider.id, OilsList.CATEGORY, 1)
        } else {
            // Asks for the category's parts filtered by brand. The SDCallback is built with bar,
            // and goodResponse below handles the result.
            API.get().getShopParts(DataManager.getUnic(), basketItem.category.id, basketItem.brand)
                    .enqueue(object : SDCallback<ShopPartsResponse>(bar) {
                        override fun goodResponse(response: Response<ShopPartsResponse>?) {
                            // A null response, body or data, or no part with the article, skips
                            // the dialog without a message.
                            response?.body()?.data?.firstOrNull { it.article == basketItem.article }?.let {
                                // The dialog gets the matching part. The id of the price the user
                                // chooses is passed to ShoppingManager.add with the category id
                                // and quantity 1.
                                ItemsList().setListener(it) { price ->
                                    ShoppingManager.add(bar, basketItem.brand, basketItem.article, price.id, basketItem.category.id, 1)
                                }.show(childFragmentManager)
                            }
                        }
                    })
        }
    }
}
