/*
 * Caches delivery cities and payment methods in memory and wraps the remote calls that fetch a
 * pickup shop and a city's delivery prices. Each request goes through Retrofit with an SDCallback,
 * so results reach callers only via the listener lambdas. load() fills the two shared lists. The
 * cities list must be filled before getPriceLogic can find a city by id or name; while it is empty
 * the lookup yields null and the request goes out with id -1.
 */
package com.calsanor.setdriver.buy

import android.widget.Toast
import com.calsanor.setdriver.MenuScreen.MenuScreen
import com.calsanor.setdriver.Models.ShopAnswer
import com.calsanor.setdriver.PaaymentDelivery.common.DeliveryCitiesResponse
import com.calsanor.setdriver.PaaymentDelivery.common.DeliveryCity
import com.calsanor.setdriver.PaaymentDelivery.common.DeliveryInfoResponse
import com.calsanor.setdriver.Retrofit.API
import com.calsanor.setdriver.Retrofit.Response.AnswersResponse
import com.calsanor.setdriver.Retrofit.Response.SDCallback
import com.calsanor.setdriver.buy.payment.Payment
import com.calsanor.setdriver.buy.payment.PaymentResponse
import com.calsanor.setdriver.managers.FirebaseDataManager
import java.util.Calendar
import retrofit2.Response

object PurchaseAdditionalManager {
    const val DELIVERY = 4429
    const val DELIVERY_FAST = 438
    const val DELIVERY_TODAY = 4579
    const val DELIVERY_TOMORROW = 4428
    const val DELIVERY_PREVIOUS = 4626

    const val ID_DE = 1
    const val ID_DE_FAST = 2
    const val ID_DE_TODAY = 3
    const val ID_DE_TOMORROW = 4

    /**
     * isDelivery only tests membership in this list, so the order of its entries carries no
     * meaning.
     */
    val deliveryIds = arrayListOf(
        DELIVERY,
        DELIVERY_FAST,
        DELIVERY_PREVIOUS,
        DELIVERY_TOMORROW,
        DELIVERY_TODAY
    )


    /**
     * Both lists are read and replaced from network callbacks, so they stay empty until the first
     * successful response arrives.
     */
    val payments = arrayListOf<Payment>()
    val cities = arrayListOf<DeliveryCity>()

    /**
     * Each list is fetched only while it is empty. A successful load that returned no items is
     * therefore requested again on the next call.
     */
    fun load() {
        if (cities.isEmpty())
            loadCities()

        if (payments.isEmpty())
            loadPayments()
    }

    private fun loadCities() {
        val api = API.get()

        api.getDeliveryCities().enqueue(object :
            SDCallback<DeliveryCitiesResponse>(null) {
            override fun goodResponse(response: Response<DeliveryCitiesResponse>?) {
                // The list is cleared before items are added so that a reload replaces the
                // contents rather than appending duplicates. A missing body leaves the list empty.
                cities.clear()

                val items = response?.body()?.data ?: arrayListOf<DeliveryCity>()
                cities.addAll(items)
                // The sort uses plain compareTo, so titles are ordered case-sensitively.
                cities.sortWith { o1, o2 -> o1.title.compareTo(o2.title) }

            }
        })

    }

    /**
     * The listener runs only on a good response, after the list has been refilled, even when that
     * list is empty. A bad response shows a toast and never calls the listener.
     */
    fun loadPayments(listener: (() -> Unit)? = null) {
        val api = API.get()

        api.getPayments().enqueue(object :
            SDCallback<PaymentResponse>(null) {
            override fun goodResponse(response: Response<PaymentResponse>?) {
                payments.clear()

                val items = response?.body()?.data ?: arrayListOf<Payment>()
                payments.addAll(items)

                if (payments.isEmpty()) {
                    Toast.makeText(
                        MenuScreen.screen,
                        "Список способов оплат пуст",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                listener?.invoke()
            }

            override fun badResponse(response: Response<PaymentResponse>?) {
                super.badResponse(response)
                Toast.makeText(
                    MenuScreen.screen,
                    "Проблемы с загрузкой списка способов оплат",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * Takes the first answer whose id equals the dot's id. Both a missing match and a bad response
     * end in error, so callers receive exactly one of the two callbacks.
     */
    fun loadShop(deliveryDotItem: DeliveryDotItem, listener: (shop: ShopAnswer) -> Unit, error: () -> Unit) {
        val api = API.get()

        api.getDeliveries(
            deliveryDotItem.lat,
            deliveryDotItem.lon,
            5
        ).enqueue(object : SDCallback<AnswersResponse>(null, false) {

            override fun goodResponse(response: Response<AnswersResponse>) {
                val shop =
                    response.body()?.requests?.firstOrNull { it.id == deliveryDotItem.id }
                if (shop != null) {
                    listener.invoke(shop)
                } else {
                    error.invoke()
                }
            }

            override fun badResponse(response: Response<AnswersResponse>?) {
                super.badResponse(response)
                error.invoke()
            }
        })
    }

    /**
     * The lookup is a case-insensitive substring test of each key against the shop title. When
     * several keys match, the last one in iteration order wins. A price absent from the list
     * defaults to 0.0, so a two-value list yields c72 = 0.0 and cBox = 0.0.
     */
    fun getDotPrice(shop: ShopAnswer): PriceDotData {
        var list: List<Double>? = null

        for (i in FirebaseDataManager.pickupPrices.entries) {
            if (shop.title.contains(i.key, true)) {
                list = i.value
            }
        }

        val c24 = list?.getOrNull(0) ?: 0.0
        val c48 = list?.getOrNull(1) ?: 0.0
        val c72 = list?.getOrNull(2) ?: 0.0
        val cBox = list?.getOrNull(3) ?: 0.0

        return PriceDotData(c24, c48, c72, cBox)
    }

    fun getPriceLogic(id: Int, callback: (PriceLogicData) -> Unit) {
        val city = cities.firstOrNull { it.id == id }

        getPriceLogic(city, callback)
    }

    /**
     * Matches the city title without regard to case.
     */
    fun getPriceLogic(city: String, callback: (PriceLogicData) -> Unit) {
        val deliveryCity = cities.firstOrNull { it.title.equals(city, ignoreCase = true) }

        getPriceLogic(deliveryCity, callback)

    }

    private fun getPriceLogic(city: DeliveryCity?, callback: (PriceLogicData) -> Unit) {
        val api = API.get()

        api.getDeliveryInfo(city?.id ?: -1).enqueue(object :
            SDCallback<DeliveryInfoResponse>(null) {
            override fun goodResponse(response: Response<DeliveryInfoResponse>?) {
                val pageDelivery = response?.body()?.page_delivery

                val d1 = pageDelivery?.delivery
                val d2 = pageDelivery?.delivery_fast
                val d3 = pageDelivery?.delivery_today
                val d4 = pageDelivery?.delivery_tomorrow

                // Each entry equal to 1 becomes true and any other value becomes false, so [1, 0,
                // 1] maps to [true, false, true]. A missing list gives an empty array.
                val days1 =
                    pageDelivery?.delivery_today_days?.map { it == 1 }?.toTypedArray()
                        ?: arrayOf<Boolean>()

                val days2 =
                    pageDelivery?.delivery_fast_days?.map { it == 1 }?.toTypedArray()
                        ?: arrayOf<Boolean>()

                val days3 =
                    pageDelivery?.delivery_tomorrow_days?.map { it == 1 }?.toTypedArray()
                        ?: arrayOf<Boolean>()

                // The arguments are positional: today price and days, tomorrow price and days,
                // plain delivery price, then fast price and days. Reordering the PriceLogicData
                // constructor requires changing this call.
                callback.invoke(
                    PriceLogicData(
                        d3,
                        days1,
                        d4,
                        days3,
                        d1,
                        d2,
                        days2
                    )
                )
            }
        })

    }

    fun isDelivery(shopId: Int) = deliveryIds.contains(shopId)

    // Day of week counted from Monday = 0
    val today get() = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7

    /**
     * Uses the device's local time and returns a value from 0 to 23.
     */
    fun getHour() = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

    /**
     * Any id without a branch here returns an empty string, and that includes DELIVERY_PREVIOUS.
     */
    fun convertDeliveryToText(shopId: Int) = when (shopId) {
        DELIVERY -> "Доставка 2-4 дня"
        DELIVERY_FAST -> "Доставка на завтра"
        DELIVERY_TOMORROW -> "Доставка по Минску на завтра"
        DELIVERY_TODAY -> "Доставка по Минску на сегодня"
        else -> ""
    }
}
