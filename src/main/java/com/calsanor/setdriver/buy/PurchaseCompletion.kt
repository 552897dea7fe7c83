/*
 * Checkout screen that totals the basket and collects the recipient, the payment and either a
 * courier option or a pickup point and date, then posts the order through createOrderFromBasket.
 * Selections are split between shared singletons and fields here: PurchaseInfoObject holds the
 * recipient, address and pickup point, and ProLogic holds PRO mode. Courier and payment ids are
 * persisted in SettingManager per purchaseUnic. customViewCreated restores saved ids and wires
 * listeners, and onStart redraws from PurchaseInfoObject and starts the async price or shop loads.
 * Each load or choice ends in invalidatePriceView, which recomputes every total and rebinds the
 * create-order button to the matching createDeliveryOrder or createDotOrder call.
 */
package com.calsanor.setdriver.buy

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calsanor.setdriver.App
import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingBasket
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BasketItem
import com.calsanor.setdriver.DataManager
import com.calsanor.setdriver.Models.ShopAnswer
import com.calsanor.setdriver.Orders.OrdersList
import com.calsanor.setdriver.PushBasket.PushBasket
import com.calsanor.setdriver.R
import com.calsanor.setdriver.Retrofit.API
import com.calsanor.setdriver.Retrofit.Response.BaseResponse
import com.calsanor.setdriver.Retrofit.Response.SDCallback
import com.calsanor.setdriver.Utils.Constants
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress
import com.calsanor.setdriver.buy.delivery.DeliveryContainer
import com.calsanor.setdriver.buy.payment.Payment
import com.calsanor.setdriver.buy.payment.PaymentsList
import com.calsanor.setdriver.buy.user.UsersList
import com.calsanor.setdriver.managers.FirebaseDataManager
import com.calsanor.setdriver.managers.SettingManager
import com.calsanor.setdriver.pro.ProLogic
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import retrofit2.Response

/**
 * Adds the elements starting from BigDecimal.ZERO, so an empty list sums to zero; the basket
 * totals below rely on this.
 */
fun List<BigDecimal>.sum(): BigDecimal {
    var sum: BigDecimal = BigDecimal.ZERO
    for (element in this) {
        sum += element
    }
    return sum
}

class PurchaseCompletion() : FragmentWithProgress() {
    /**
     * Basket lines for this checkout; set through setData, which keeps only entries whose has() is
     * true.
     */
    var items: List<BasketItem> = arrayListOf()
    /**
     * Courier option chosen for a non-Minsk address, or -1 for none; restored from and saved to
     * the "delivery<purchaseUnic>" setting, and reset to -1 by loadAdapter when the current
     * address does not offer it.
     */
    var deliveryId: Int? = null
    /**
     * Minsk option picked in the adapter, one of the MINSK_* constants; unlike deliveryId it is
     * kept in memory only.
     */
    var deliveryMinskId: Int? = null
    /**
     * Courier prices fetched for the current address; while null, every courier fee in
     * invalidatePriceView falls back to 0.0.
     */
    var data: PriceLogicData? = null
    /**
     * Pickup-point fee tiers; being non-null is what makes invalidatePriceView use pickup pricing,
     * which is why choosing an address clears it.
     */
    var priceDotData: PriceDotData? = null
    /**
     * Desired pickup date, sent as "date" only by createDotOrder; the init block moves it to
     * tomorrow at the current time of day.
     */
    var calendar = Calendar.getInstance()
    val formatUI = SimpleDateFormat("dd.MM.yyyy")
    /**
     * Wire format (yyyy-MM-dd) for the "date" order parameter; formatUI above is only for the date
     * button.
     */
    val format = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Selected payment method; credit == 1 on it stops the loan difference being deducted and
     * shows the credit hint. Persisted by id under "payment<purchaseUnic>".
     */
    var payment: Payment? = null
    /**
     * Pickup point loaded by loadShop; its id becomes delivery_id of a pickup order and also
     * chooses between the office and branch fee labels.
     */
    private var shop: ShopAnswer? = null
    /**
     * True when the chosen address id is in the Minsk delivery id list, switching courier pricing
     * to the local Minsk options and tiers.
     */
    var isMinsk = false
    /**
     * Null until a Minsk option is picked, which gives a 0.0 fee; true only for MINSK_FAST.
     */
    var isFastMinsk: Boolean? = null

    // The views of fr_purchase_completion, looked up in this fragment's view on each use.
    private val createOrder: Button get() = requireView().findViewById(R.id.createOrder)
    /**
     * Because each getter calls requireView, reading any of them before the view exists or after
     * it is destroyed throws, including from async callbacks that arrive late.
     */
    private val resultPrice: TextView get() = requireView().findViewById(R.id.resultPrice)
    private val comment: EditText get() = requireView().findViewById(R.id.comment)
    private val creditHint: TextView get() = requireView().findViewById(R.id.creditHint)
    private val creditHintContainer: LinearLayout get() = requireView().findViewById(R.id.creditHintContainer)
    private val dateButton: Button get() = requireView().findViewById(R.id.dateButton)
    private val dateLabel: TextView get() = requireView().findViewById(R.id.dateLabel)
    private val deliveryButton: Button get() = requireView().findViewById(R.id.deliveryButton)
    private val deliveryContainer: LinearLayout get() = requireView().findViewById(R.id.deliveryContainer)
    private val deliveryList: RecyclerView get() = requireView().findViewById(R.id.deliveryList)
    private val deliveryListContainer: LinearLayout get() = requireView().findViewById(R.id.deliveryListContainer)
    private val deliveryName: TextView get() = requireView().findViewById(R.id.deliveryName)
    private val deliveryPrice: TextView get() = requireView().findViewById(R.id.deliveryPrice)
    private val deliveryPriceLabel: TextView get() = requireView().findViewById(R.id.deliveryPriceLabel)
    private val deliverySubInfo: TextView get() = requireView().findViewById(R.id.deliverySubInfo)
    private val discount: TextView get() = requireView().findViewById(R.id.discount)
    private val itemsList: RecyclerView get() = requireView().findViewById(R.id.itemsList)
    private val itemsTitle: TextView get() = requireView().findViewById(R.id.itemsTitle)
    private val loader: ProgressBar get() = requireView().findViewById(R.id.loader)
    private val minskDelivery: TextView get() = requireView().findViewById(R.id.minskDelivery)
    private val paymentButton: Button get() = requireView().findViewById(R.id.paymentButton)
    private val paymentContainer: LinearLayout get() = requireView().findViewById(R.id.paymentContainer)
    private val paymentName: TextView get() = requireView().findViewById(R.id.paymentName)
    private val paymentSubInfo: TextView get() = requireView().findViewById(R.id.paymentSubInfo)
    private val price: TextView get() = requireView().findViewById(R.id.price)
    private val proButton: Button get() = requireView().findViewById(R.id.proButton)
    private val proContainer: LinearLayout get() = requireView().findViewById(R.id.proContainer)
    private val proHint: TextView get() = requireView().findViewById(R.id.proHint)
    private val proLine: LinearLayout get() = requireView().findViewById(R.id.proLine)
    private val proName: TextView get() = requireView().findViewById(R.id.proName)
    private val proPrice: TextView get() = requireView().findViewById(R.id.proPrice)
    private val proPriceLabel: TextView get() = requireView().findViewById(R.id.proPriceLabel)
    private val shopComment: TextView get() = requireView().findViewById(R.id.shopComment)
    private val timeBlock: LinearLayout get() = requireView().findViewById(R.id.timeBlock)
    private val userButton: Button get() = requireView().findViewById(R.id.userButton)
    private val userContainer: LinearLayout get() = requireView().findViewById(R.id.userContainer)
    private val userName: TextView get() = requireView().findViewById(R.id.userName)
    private val userSubInfo: TextView get() = requireView().findViewById(R.id.userSubInfo)
    private val workTimeLabel: TextView get() = requireView().findViewById(R.id.workTimeLabel)

    /**
     * Defaults the pickup date to tomorrow, matching the earliest day the date pickers allow.
     */
    init {
        calendar.add(Calendar.DAY_OF_YEAR, 1)
    }

    /**
     * Returns this fragment so the call can be chained on creation; the filtered copy drops
     * entries whose has() is false.
     */
    fun setData(items: ArrayList<BasketItem>) = this.apply {
        this.items = items.filter { it.has() }.toList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fr_purchase_completion, container, false)
    }

    /**
     * Runs once the view exists: restores saved choices, wires the buttons and draws the first
     * totals, while the delivery section itself is filled in onStart.
     */
    override fun customViewCreated(view: View, savedInstanceState: Bundle?) {
        super.customViewCreated(view, savedInstanceState)
        // Checkout is the way into the saved recipients, addresses and pickup points, and into the
        // delivery cities and payment methods, so they are (re)loaded for the current profile here.
        PurchaseInfoObject.loadInfo()
        PurchaseAdditionalManager.load()
        activator.title = "Информация о заказе"
        (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
        creditHint.text = FirebaseDataManager.creditHint

        itemsList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        itemsList.adapter = ItemsImagesAdapter(requireActivity(), items)

        // Header shows the total piece count across all lines, e.g. lines with counts 2 and 3 give
        // "(5 шт.)".
        itemsTitle.text = "Запчасти (${items.map { it.count }.sum()} шт.):"

        // With an address selected, courier mode is restored: pickup pricing is dropped and the
        // courier option last saved for this profile is reused (-1 if none was saved). Otherwise
        // no courier option applies.
        PurchaseInfoObject.addressItem?.let {
            priceDotData = null
            deliveryId = SettingManager.get("delivery${PurchaseInfoObject.purchaseUnic}", -1)
        } ?: kotlin.run {
            deliveryId = -1
        }

        // The payment is matched by saved id against the cached list now and again once
        // loadPayments calls back, so a list that arrives later can still resolve it.
        val savedPaymentId = SettingManager.get("payment${PurchaseInfoObject.purchaseUnic}", -1)
        payment = PurchaseAdditionalManager.payments.firstOrNull { it.id == savedPaymentId }
        PurchaseAdditionalManager.loadPayments {
            payment = PurchaseAdditionalManager.payments.firstOrNull { it.id == savedPaymentId }
        }


        // Each button and its surrounding container open the same chooser.
        userButton.setOnClickListener { openUserList() }
        userContainer.setOnClickListener { openUserList() }
        deliveryButton.setOnClickListener { openDelivery() }
        deliveryContainer.setOnClickListener { openDelivery() }
        paymentContainer.setOnClickListener { openPayment() }
        paymentButton.setOnClickListener { openPayment() }
        // Draws the restored payment, which also runs the first price calculation.
        updatePayment()
        deliveryList.layoutManager = LinearLayoutManager(requireContext())
        invalidatePriceView()
        // Uses the platform date picker; calendar.set replaces only year, month and day and keeps
        // the time of day.
        dateButton.setOnClickListener {
            val datePickerDialog = DatePickerDialog(
                requireActivity(), AlertDialog.THEME_HOLO_DARK, { _, year, month, dayOfMonth ->
                    calendar.set(year, month, dayOfMonth)
                    updateDateButton()
                }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            datePickerDialog.show()
            // earliest selectable date is tomorrow, from the start of that day
            datePickerDialog.datePicker.minDate = Calendar.getInstance().apply {
                add(Calendar.DAY_OF_YEAR, 1)
                set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }.timeInMillis
        }
        // Shows the default date, tomorrow, before any choice is made.
        updateDateButton()
        // PRO discount controls appear only for partners who are not clients; toggling the balance
        // mode redraws the label and every total.
        if (ProLogic.hasPartner() && !ProLogic.isClient()) {
            proHint.visibility = View.VISIBLE
            proContainer.visibility = View.VISIBLE
            updateProName()
            proButton.setOnClickListener {
                ProLogic.toggleBalance {
                    updateProName()
                    invalidatePriceView()
                }
            }
        } else {
            proHint.visibility = View.GONE
            proContainer.visibility = View.GONE
        }
    }

    /**
     * Label follows ProLogic.isOnBalance, the same split invalidatePriceView uses when it decides
     * whether the PRO amount is subtracted from the total.
     */
    internal fun updateProName() {
        if (ProLogic.isOnBalance()) {
            proName.text = "Зачислить скидку на баланс"
        } else {
            proName.text = "Применить скидку к текущему заказу"
        }
    }


    /**
     * Opens the payment chooser with the current id preselected (-1 when none); a pick is stored,
     * persisted for this profile and redrawn.
     */
    private fun openPayment() {
        PaymentsList()
            .setListener(PurchaseAdditionalManager.payments, payment?.id ?: -1) {
                payment = it
                SettingManager.set("payment${PurchaseInfoObject.purchaseUnic}", it.id)
                updatePayment()
            }.show(childFragmentManager)
    }

    /**
     * Shows calendar as dd.MM.yyyy; both date pickers call this after writing the calendar.
     */
    internal fun updateDateButton() {
        dateButton.text = formatUI.format(calendar.time)
    }

    /**
     * Shows placeholder text when no payment is set, then reprices because the credit flag changes
     * the totals.
     */
    private fun updatePayment() {
        payment?.let {
            paymentName.text = it.title
            paymentSubInfo.text = it.description
        } ?: kotlin.run {
            paymentName.text = "Не выбрано"
            paymentSubInfo.text = "Не выбрано"
        }
        invalidatePriceView()
    }

    /**
     * Opens the delivery chooser with this fragment as the one to return to; the choice is read
     * back from PurchaseInfoObject in onStart.
     */
    private fun openDelivery() {
        activator.activateFragment(DeliveryContainer().setPrevFragment(this))
    }

    /**
     * Redraws recipient and delivery from PurchaseInfoObject whenever the fragment starts, so
     * choices made on the chooser screens are shown.
     */
    override fun onStart() {
        super.onStart()
        // A missing recipient shows placeholders, and invalidatePriceView then keeps the create
        // button inert until one is chosen.
        PurchaseInfoObject.user?.let {
            userName.text = it.nameLine
            userSubInfo.text = it.phoneLine
        } ?: kotlin.run {
            userName.text = "Не выбрано"
            userSubInfo.text = "Не выбрано"
        }

        // Both delivery sections start hidden, and only the matching branch below shows its own.
        timeBlock.visibility = View.GONE
        deliveryListContainer.visibility = View.GONE

        // Three cases follow: a courier address, a pickup point, or nothing chosen.
        PurchaseInfoObject.addressItem?.let {
            minskDelivery.visibility = View.GONE
            priceDotData = null
            // Address chosen: pickup pricing is dropped and the courier list is shown before its
            // prices are loaded.
            deliveryListContainer.visibility = View.VISIBLE
            deliveryName.text = "Доставка"
            deliverySubInfo.text = "${it.city}, ${it.address}"
            reloadPriceAddress(it)
        } ?: kotlin.run {
            // Pickup point or nothing: no courier option applies, and the Minsk courier fee for
            // this basket is advertised.
            deliveryId = -1
            minskDelivery.visibility = View.VISIBLE
            minskDelivery.text = "А доставка по Минску будет стоить всего ${getMinskDeliveryPrice()} BYN"
            PurchaseInfoObject.dotItem?.let { dotItem ->
                timeBlock.visibility = View.VISIBLE
                deliveryName.text = "Самовывоз из"
                deliverySubInfo.text = dotItem.name.toString()
                // Shop details load asynchronously; success draws the hours and pickup pricing,
                // failure shows an alert and clears the selection.
                PurchaseAdditionalManager.loadShop(dotItem, {
                    drawWorkTime(it)
                }, {
                    // The alert closes on OK or an outside touch; the selection is cleared right
                    // away without waiting for it.
                    AlertDialog.Builder(requireContext(), R.style.Alert)
                        .setMessage("Выбранная точка самовывоза не найдена в системе. Проверьте, работает ли интернет и доступна ли она на карте")
                        .setPositiveButton(R.string.button_ok){_,_ ->
                        }
                        .create()
                        .apply {
                            setCanceledOnTouchOutside(true)
                            show()
                        }
                    // Drops the chosen point in PurchaseInfoObject and resets the delivery section
                    // to placeholders before repricing.
                    PurchaseInfoObject.clearSelect()
                    timeBlock.visibility = View.GONE
                    deliveryListContainer.visibility = View.GONE
                    deliveryName.text = "Не выбрано"
                    deliverySubInfo.text = "Не выбрано"
                    invalidatePriceView()
                })
            } ?: kotlin.run {
                // Nothing chosen: the Minsk hint is hidden again.
                minskDelivery.visibility = View.GONE
                deliveryName.text = "Не выбрано"
                deliverySubInfo.text = "Не выбрано"
            }
        }
    }

    /**
     * Builds the courier options for an address: a Minsk address uses the locally built list and
     * reprices at once, any other waits for getPriceLogic and reprices only when it answers.
     */
    private fun reloadPriceAddress(address: DeliveryAddressItem) {
        if (FirebaseDataManager.minskDelivery.ids.contains(address.id)) {
            isMinsk = true
            // Each pick in this adapter goes through selectMinskDelivery.
            deliveryList.adapter = DeliveryAdapter(getMinskDeliveryList(), deliveryId) {
                selectMinskDelivery()
            }
            invalidatePriceView()
        } else {
            isMinsk = false
            // loadAdapter checks deliveryId against the returned list before the view is repriced.
            PurchaseAdditionalManager.getPriceLogic(address.id) {
                data = it
                loadAdapter(it)
                invalidatePriceView()
            }
        }
    }

    /**
     * Compares minutes since midnight with timeFirst and timeSecond. Before timeFirst with a today
     * slot enabled, today's enabled slots are listed; else before timeSecond, only today's second
     * slot if enabled; otherwise tomorrow's enabled slots. E.g. with timeFirst 600 and timeSecond
     * 840, at 10:30 (630) only today's second slot is offered if today[1] is set, else tomorrow's
     * slots.
     */
    private fun getMinskDeliveryList(): List<PriceLogicData.AdapterItem> {
        val list = arrayListOf<PriceLogicData.AdapterItem>()
        Calendar.getInstance().let {
            val hour = it.get(Calendar.HOUR_OF_DAY)
            val minute = it.get(Calendar.MINUTE)
            // minutes since midnight
            val time = hour * 60 + minute
            // If neither today flag is set, this and the next branch both fail, so tomorrow's
            // slots are offered even before timeFirst; a flag counts only when it equals true.
            if ((time < FirebaseDataManager.minskDelivery.timeFirst) && (FirebaseDataManager.minskDelivery.today[0] == true || FirebaseDataManager.minskDelivery.today[1] == true)) {
                if (FirebaseDataManager.minskDelivery.today[0] == true) {
                    list.add(
                        PriceLogicData.AdapterItem(
                            MINSK_TODAY_FIRST, "Доставка сегодня - ${getMinskDeliveryPrice()} BYN",
                            "с ${Constants.getTime(FirebaseDataManager.minskDelivery.deliveryTime1Start)} до ${Constants.getTime(FirebaseDataManager.minskDelivery.deliveryTime1End)}"
                        )
                    )
                }
                if (FirebaseDataManager.minskDelivery.today[1] == true) {
                    list.add(
                        PriceLogicData.AdapterItem(
                            MINSK_TODAY_SECOND, "Доставка сегодня - ${getMinskDeliveryPrice()} BYN",
                            "с ${Constants.getTime(FirebaseDataManager.minskDelivery.deliveryTime2Start)} до ${Constants.getTime(FirebaseDataManager.minskDelivery.deliveryTime2End)}"
                        )
                    )
                }
            } else if (time < FirebaseDataManager.minskDelivery.timeSecond && FirebaseDataManager.minskDelivery.today[1] == true) {
                list.add(
                    PriceLogicData.AdapterItem(
                        MINSK_TODAY_SECOND, "Доставка сегодня - ${getMinskDeliveryPrice()} BYN",
                        "с ${Constants.getTime(FirebaseDataManager.minskDelivery.deliveryTime2Start)} до ${Constants.getTime(FirebaseDataManager.minskDelivery.deliveryTime2End)}"
                    )
                )
            } else {
                if (FirebaseDataManager.minskDelivery.next[0] == true) {
                    list.add(
                        PriceLogicData.AdapterItem(
                            MINSK_NEXT_FIRST, "Доставка завтра - ${getMinskDeliveryPrice()} BYN",
                            "с ${Constants.getTime(FirebaseDataManager.minskDelivery.deliveryTime1Start)} до ${Constants.getTime(FirebaseDataManager.minskDelivery.deliveryTime1End)}"
                        )
                    )
                }
                if (FirebaseDataManager.minskDelivery.next[1] == true) {
                    list.add(
                        PriceLogicData.AdapterItem(
                            MINSK_NEXT_SECOND, "Доставка завтра - ${getMinskDeliveryPrice()} BYN",
                            "с ${Constants.getTime(FirebaseDataManager.minskDelivery.deliveryTime2Start)} до ${Constants.getTime(FirebaseDataManager.minskDelivery.deliveryTime2End)}"
                        )
                    )
                }
            }
            // The fast option is appended last, whatever the time and flags.
            list.add(
                PriceLogicData.AdapterItem(
                    MINSK_FAST, "Срочная доставка 2-3 часа - ${FirebaseDataManager.minskDelivery.fastMinskDelivery} BYN", null
                )
            )
        }
        return list
    }

    /**
     * A saved option this address does not offer is reset to -1, so no stale id is priced or
     * preselected.
     */
    private fun loadAdapter(priceLogic: PriceLogicData) {
        if (priceLogic.list.find { it.id == deliveryId } == null) {
            deliveryId = -1
        }
        deliveryList.adapter = DeliveryAdapter(priceLogic.list, deliveryId) {
            selectDelivery()
        }
    }

    /**
     * Takes the option the adapter now marks as chosen, persists it for this profile and reprices.
     */
    private fun selectDelivery() {
        deliveryId = (deliveryList.adapter as DeliveryAdapter).id
        SettingManager.set("delivery${PurchaseInfoObject.purchaseUnic}", deliveryId!!)
        invalidatePriceView()
    }

    /**
     * Minsk choices stay in memory only; MINSK_FAST switches pricing to the flat fast fee, any
     * other option to the tiered Minsk fee.
     */
    private fun selectMinskDelivery() {
        deliveryMinskId = (deliveryList.adapter as DeliveryAdapter).id
        isFastMinsk = deliveryMinskId == MINSK_FAST
        invalidatePriceView()
    }

    /**
     * Keeps the shop for order creation and renders one "dayMin: timePurchase" line per schedule
     * entry, with newlines only between entries. It then sets pickup pricing, which moves
     * invalidatePriceView onto the pickup branch.
     */
    private fun drawWorkTime(shopAnswer: ShopAnswer) {
        shop = shopAnswer
        val builder = SpannableStringBuilder()
        var first = true
        for (schedule in shopAnswer.schedule) {
            if (first) {
                first = false
            } else {
                builder.append("\n")
            }
            builder.append(schedule.dayMin).append(": ").append(schedule.timePurchase)
        }
        shopComment.text = shopAnswer.description
        workTimeLabel.text = builder.toString()
        dateLabel.text = "Желаемая дата получения заказа:\n${shopAnswer.address}"
        priceDotData = PurchaseAdditionalManager.getDotPrice(shopAnswer)
        invalidatePriceView()
    }

    /**
     * Tiered Minsk courier fee by the basket's net amount, price minus loan. E.g. two units at
     * loan price 60 and price 50 without credit give price 120, loan 20 and net 100; with
     * minskDeliveryPriceStepOne at 100 the first tier applies, since bounds are inclusive. A
     * missing tier price yields 0.0.
     */
    private fun getMinskDeliveryPrice(): Double {
        val price = items.map { it.price_loan.price.toBigDecimal() * it.count.toBigDecimal() }.sum()
        // With a credit payment the loan difference is not deducted, so the net amount is the full
        // price_loan total.
        val loan = if (payment?.credit == 1) {
            BigDecimal.valueOf(0.0)
        } else {
            items.map { (it.price_loan.price.toBigDecimal() - it.price.toBigDecimal()) * it.count.toBigDecimal() }.sum()
        }
        return when {
            (price - loan).toDouble() <= FirebaseDataManager.minskDelivery.minskDeliveryPriceStepOne -> {
                FirebaseDataManager.minskDelivery.minskDeliveryPrices.getOrNull(0) ?: 0.0
            }
            (price - loan).toDouble() <= FirebaseDataManager.minskDelivery.minskDeliveryPriceStepTwo -> {
                FirebaseDataManager.minskDelivery.minskDeliveryPrices.getOrNull(1) ?: 0.0
            }
            (price - loan).toDouble() <= FirebaseDataManager.minskDelivery.minskDeliveryPriceStepThree -> {
                FirebaseDataManager.minskDelivery.minskDeliveryPrices.getOrNull(2) ?: 0.0
            }
            else -> {
                FirebaseDataManager.minskDelivery.minskDeliveryPrices.getOrNull(3) ?: 0.0
            }
        }
    }

    /**
     * Recomputes every total and rebinds the create-order button; it runs after each choice or
     * load that changes a price input, so the button always reflects current state.
     */
    internal fun invalidatePriceView() {
        var currencySuffix = " ${items.getOrNull(0)?.currency}"
        // price is the price_loan total and loan the per-line difference to the plain price, so
        // price - loan equals the plain-price total unless paying by credit.
        val price = items.map { it.price_loan.price.toBigDecimal() * it.count.toBigDecimal() }.sum()
        val loan = if (payment?.credit == 1) {
            BigDecimal.valueOf(0.0)
        } else {
            items.map { (it.price_loan.price.toBigDecimal() - it.price.toBigDecimal()) * it.count.toBigDecimal() }.sum()
        }
        if (payment?.credit == 1) {
            creditHintContainer.visibility = View.VISIBLE
        } else {
            creditHintContainer.visibility = View.GONE
        }
        // The price field shows the price_loan total and the discount field the loan difference.
        price.toString().let {
            this.price.text = "$it$currencySuffix"
        }
        loan.toString().let {
            discount.text = "$it$currencySuffix"
        }
        // Delivery fee comes from one of three paths: Minsk courier, another courier priced by
        // deliveryId from the fetched data, or pickup tiers on the net amount.
        var deliveryPrice = if (priceDotData == null) {
            if (isMinsk) {
                // isFastMinsk null means no Minsk option has been picked, so the fee is 0.0.
                when (isFastMinsk) {
                    false -> {
                        getMinskDeliveryPrice()
                    }
                    true -> {
                        FirebaseDataManager.minskDelivery.fastMinskDelivery
                    }
                    else -> {
                        0.0
                    }
                }
            } else {
                // An unknown or -1 id, or missing data, gives 0.0.
                when (deliveryId) {
                    PurchaseAdditionalManager.ID_DE -> {
                        this.data?.delivery ?: 0.0
                    }
                    PurchaseAdditionalManager.ID_DE_FAST -> {
                        this.data?.deliveryFast ?: 0.0
                    }
                    PurchaseAdditionalManager.ID_DE_TODAY -> {
                        this.data?.deliveryToday ?: 0.0
                    }
                    PurchaseAdditionalManager.ID_DE_TOMORROW -> {
                        this.data?.deliveryTomorrow ?: 0.0
                    }
                    else -> {
                        0.0
                    }
                }
            }
        } else {
            // Pickup tiers use inclusive bounds on the net amount, e.g. a net of exactly stepOne
            // still gets lessOne.
            when {
                (price - loan).toDouble() <= FirebaseDataManager.stepOne -> {
                    priceDotData!!.lessOne
                }
                (price - loan).toDouble() <= FirebaseDataManager.stepTwo -> {
                    priceDotData!!.lessTwo
                }
                (price - loan).toDouble() <= FirebaseDataManager.stepThree -> {
                    priceDotData!!.lessThree
                }
                else -> {
                    priceDotData!!.moreThree
                }
            }
        }

        // PRO amount: each line's plain price times count times the brand or main discount
        // percent, summed and rounded half-up to two decimals. E.g. 2 × 50 at a 5 % main discount
        // gives 5.00.
        var proPrice = 0.toBigDecimal()
        if (ProLogic.hasPartner() && !ProLogic.isClient()) {
            proLine.visibility = View.VISIBLE
            proPrice = items.map {
                it.price.toBigDecimal() * it.count.toBigDecimal() * if (ProLogic.isBrandDiscount(it.brand)) {
                    ((ProLogic.partner?.brandDiscount ?: 0.0).toBigDecimal() * 0.01.toBigDecimal())
                } else {
                    ((ProLogic.partner?.mainDiscount ?: 0.0).toBigDecimal() * 0.01.toBigDecimal())
                }
            }.sum().setScale(2, RoundingMode.HALF_UP)
            proPrice.toString().let {
                this.proPrice.text = "$it$currencySuffix"
            }
            // In balance mode the PRO amount is shown but not deducted from the total; otherwise
            // it is subtracted.
            if (ProLogic.isOnBalance()) {
                proPriceLabel.text = "На баланс будет зачислено:"
                resultPrice.text = "${(price - loan + deliveryPrice.toBigDecimal())}$currencySuffix"
            } else {
                proPriceLabel.text = "PRO скидка:"
                resultPrice.text = "${(price - loan + deliveryPrice.toBigDecimal()) - proPrice}$currencySuffix"
            }
        } else {
            proLine.visibility = View.GONE
            resultPrice.text = "${(price - loan + deliveryPrice.toBigDecimal())}$currencySuffix"
        }



        this.deliveryPrice.text = "$deliveryPrice$currencySuffix"
        // Courier pricing: the button text and action follow the chosen option, and
        // resultPrice.text was set just above, so it carries the final total.
        if (priceDotData == null) {
            deliveryPriceLabel.text = "Доставка курьером:"
            if (isMinsk) {
                when (deliveryMinskId) {
                    MINSK_FAST -> {
                        createOrder.text = "Оформить заказ с быстрой доставкой за ${resultPrice.text}"
                        createOrder.setOnClickListener {
                            // Minsk orders pass server delivery codes straight to the
                            // three-argument overload and describe the slot in the comment text.
                            createDeliveryOrder(
                                PurchaseAdditionalManager.DELIVERY_TODAY,
                                "Быстра доставка по Минску",
                                FirebaseDataManager.minskDelivery.fastMinskDelivery
                            )
                        }
                    }
                    MINSK_TODAY_FIRST -> {
                        createOrder.text = "Оформить заказ с доставкой сегодня за ${resultPrice.text}"
                        createOrder.setOnClickListener {
                            createDeliveryOrder(
                                PurchaseAdditionalManager.DELIVERY_TODAY,
                                "Доставка сегодня по Минску с ${Constants.getTime(FirebaseDataManager.minskDelivery.deliveryTime1Start)} до ${Constants.getTime(
                                    FirebaseDataManager.minskDelivery.deliveryTime1End
                                )}",
                                getMinskDeliveryPrice()
                            )
                        }
                    }
                    MINSK_TODAY_SECOND -> {
                        createOrder.text = "Оформить заказ с доставкой сегодня за ${resultPrice.text}"
                        createOrder.setOnClickListener {
                            createDeliveryOrder(
                                PurchaseAdditionalManager.DELIVERY_TODAY,
                                "Доставка сегодня по Минску с ${Constants.getTime(FirebaseDataManager.minskDelivery.deliveryTime2Start)} до ${Constants.getTime(
                                    FirebaseDataManager.minskDelivery.deliveryTime2End
                                )}",
                                getMinskDeliveryPrice()
                            )
                        }
                    }
                    MINSK_NEXT_FIRST -> {
                        createOrder.text = "Оформить заказ с доставкой завтра за ${resultPrice.text}"
                        createOrder.setOnClickListener {
                            createDeliveryOrder(
                                PurchaseAdditionalManager.DELIVERY_TOMORROW,
                                "Доставка завтра по Минску с ${Constants.getTime(FirebaseDataManager.minskDelivery.deliveryTime1Start)} до ${Constants.getTime(
                                    FirebaseDataManager.minskDelivery.deliveryTime1End
                                )}",
                                getMinskDeliveryPrice()
                            )
                        }
                    }
                    MINSK_NEXT_SECOND -> {
                        createOrder.text = "Оформить заказ с доставкой завтра за ${resultPrice.text}"
                        createOrder.setOnClickListener {
                            createDeliveryOrder(
                                PurchaseAdditionalManager.DELIVERY_TOMORROW,
                                "Доставка завтра по Минску с ${Constants.getTime(FirebaseDataManager.minskDelivery.deliveryTime2Start)} до ${Constants.getTime(
                                    FirebaseDataManager.minskDelivery.deliveryTime2End
                                )}",
                                getMinskDeliveryPrice()
                            )
                        }
                    }
                }
            } else {
                when (deliveryId) {
                    PurchaseAdditionalManager.ID_DE -> {
                        createOrder.text = "Оформить заказ с доставкой за ${resultPrice.text}"
                        createOrder.setOnClickListener {
                            // Non-Minsk orders pass the local id, which the two-argument overload
                            // maps to a server code and date.
                            createDeliveryOrder(PurchaseAdditionalManager.ID_DE, this.data?.delivery)
                        }
                    }
                    PurchaseAdditionalManager.ID_DE_FAST -> {
                        createOrder.text = "Оформить заказ с доставкой за ${resultPrice.text}"
                        createOrder.setOnClickListener {
                            createDeliveryOrder(PurchaseAdditionalManager.ID_DE_FAST, this.data?.deliveryFast)
                        }
                    }
                    PurchaseAdditionalManager.ID_DE_TODAY -> {
                        createOrder.text = "Оформить заказ с быстрой доставкой за ${resultPrice.text}"
                        createOrder.setOnClickListener {
                            createDeliveryOrder(PurchaseAdditionalManager.ID_DE_TODAY, this.data?.deliveryToday)
                        }
                    }
                    PurchaseAdditionalManager.ID_DE_TOMORROW -> {
                        createOrder.text = "Оформить заказ с обычной доставкой за ${resultPrice.text}"
                        createOrder.setOnClickListener {
                            createDeliveryOrder(PurchaseAdditionalManager.ID_DE_TOMORROW, this.data?.deliveryTomorrow)
                        }
                    }
                    else -> {
                        // No courier option yet: the empty listener makes a tap do nothing.
                        createOrder.text = "Выберите способ доставки"
                        createOrder.setOnClickListener {

                        }
                    }
                }
            }
        } else {
            // Pickup: one button for any point, charging the tiered pickup fee; the label says
            // office only when the shop id equals PriceDotData.OFFICE.
            deliveryPriceLabel.text = if (shop?.id == PriceDotData.OFFICE) {
                "Доставка заказа в офис:"
            } else {
                "Доставка заказа в отделение:"
            }
            createOrder.text = "Оформить заказ в отделение за ${resultPrice.text}"
            createOrder.setOnClickListener {
                createDotOrder(deliveryPrice)
            }
        }
        // Running after the option branches, these guards override their text and listener; the
        // recipient is checked before payment and then the delivery method, and the first missing
        // one decides the button.
        PurchaseInfoObject.user?.let {

        } ?: kotlin.run {
            createOrder.text = "Выберите получателя"
            createOrder.setOnClickListener {

            }
            return
        }
        payment?.let {

        } ?: kotlin.run {
            createOrder.text = "Выберите способ оплаты"
            createOrder.setOnClickListener { }
            return
        }

        if (PurchaseInfoObject.addressItem != null || PurchaseInfoObject.dotItem != null) {

        } else {
            createOrder.text = "Выберите способ получения заказа"
            createOrder.setOnClickListener { }
            return
        }


    }

    /**
     * Extra comment line for any partner, clients included: clients and balance mode get the
     * crediting wording, others the apply wording, with the same rounded amount
     * invalidatePriceView computes. Empty for non-partners.
     */
    private fun getProComment(): String = if (ProLogic.hasPartner()) {
        var currencySuffix = " ${items.getOrNull(0)?.currency}"
        var proPrice = 0.toBigDecimal()
        proPrice = items.map {
            it.price.toBigDecimal() * it.count.toBigDecimal() * if (ProLogic.isBrandDiscount(it.brand)) {
                ((ProLogic.partner?.brandDiscount ?: 0.0).toBigDecimal() * 0.01.toBigDecimal())
            } else {
                ((ProLogic.partner?.mainDiscount ?: 0.0).toBigDecimal() * 0.01.toBigDecimal())
            }
        }.sum().setScale(2, RoundingMode.HALF_UP)
        "\n${if (ProLogic.isClient() || ProLogic.isOnBalance()) "Начислить на баланс" else "Применить скидку"}: $proPrice$currencySuffix"
    } else {
        ""
    }

    /**
     * Courier order for a non-Minsk option: maps the local ID_DE_* id to a server delivery code
     * and date, builds the parameters and posts them.
     */
    private fun createDeliveryOrder(deliveryId: Int, delivery: Double?) {
        val user = PurchaseInfoObject.user
        val addressItem = PurchaseInfoObject.addressItem
        App.APP.createEvent("delivery_choice", "click")
        val params = HashMap<String, Any>()
        params["car_profile"] = DataManager.getUnic()
        params["name"] = user?.name ?: "---"
        params["surname"] = user?.fam ?: "---"
        params["patronymic"] = user?.otch ?: "---"
        // ID_DE dates the order three days ahead and every other known id one day ahead; an
        // unknown id sends neither delivery_id nor date and adds no delivery line.
        val deliveryLine = when (deliveryId) {
            PurchaseAdditionalManager.ID_DE_TOMORROW -> {
                params["delivery_id"] = PurchaseAdditionalManager.DELIVERY_TOMORROW
                params["date"] = format.format(Calendar.getInstance().apply {
                    add(Calendar.DAY_OF_YEAR, 1)
                }.time)
                "\nДоставка: обычная по Минску"
            }
            PurchaseAdditionalManager.ID_DE_TODAY -> {
                params["delivery_id"] = PurchaseAdditionalManager.DELIVERY_TODAY
                params["date"] = format.format(Calendar.getInstance().apply {
                    add(Calendar.DAY_OF_YEAR, 1)
                }.time)
                "\nДоставка: быстрая по Минску"
            }
            PurchaseAdditionalManager.ID_DE_FAST -> {
                params["delivery_id"] = PurchaseAdditionalManager.DELIVERY_FAST
                params["date"] = format.format(Calendar.getInstance().apply {
                    add(Calendar.DAY_OF_YEAR, 1)
                }.time)
                "\nДоставка: на завтра"
            }
            PurchaseAdditionalManager.ID_DE -> {
                params["delivery_id"] = PurchaseAdditionalManager.DELIVERY
                params["date"] = format.format(Calendar.getInstance().apply {
                    add(Calendar.DAY_OF_YEAR, 3)
                }.time)
                "\nДоставка: 2-4 дня"
            }
            else -> {
                ""
            }
        }
        // Push token from settings, empty if none; payment_method is -1 when no payment is set.
        params["gcmid"] = SettingManager.get("push", "")
        params["payment_method"] = payment?.id ?: -1
        // The comment joins an optional phone line, the typed comment, the address, the delivery
        // line and the PRO line.
        params["client_comment"] = "${if (user?.phone.isNullOrBlank()) "" else "${user!!.phone}\n"}Комментарий: ${comment.text} \nАдрес: ${addressItem?.city} ${addressItem?.address}${deliveryLine}${getProComment()}"
        params["is_delivery"] = 1
        // A fee missing because price data has not loaded is sent as 0.0.
        params["delivery_price"] = delivery ?: 0.0
        // Only the success path is handled here; the loader view is handed to SDCallback.
        API.get().createOrderFromBasket(params)
            .enqueue(object : SDCallback<BaseResponse>(loader) {
                override fun goodResponse(response: Response<BaseResponse>) {
                    activator.activateFragment(OrdersList())
                    App.toast(R.string.ui_created_basket_order)
                    PushBasket.checkBasket(requireContext())
                    // The post-order notice shows only while the "text13 - 1" counter is below 2.
                    if (SettingManager.get("text13 - 1", 0) < 2) {
                        AlertDialog.Builder(
                            activity,
                            R.style.Alert
                        ).apply {
                            setTitle(R.string.app_name)
                            setMessage("Внимание!\nДля подтверждения заказа с Вами свяжется наш специалист. Ожидайте звонка.")
                            setPositiveButton(R.string.button_ok) { dialog, which -> }
                            // Back can dismiss the notice but outside taps cannot, since
                            // setCanceledOnTouchOutside(false) follows setCancelable(true).
                            setCancelable(true)
                            setOnCancelListener {

                            }
                        }.create().apply {
                            setCanceledOnTouchOutside(false)
                        }.show()
                    }
                }
            })
    }

    /**
     * Minsk courier order: deliveryId is already a server code, the date is always tomorrow, and
     * deliveryComment is appended straight after the address.
     */
    private fun createDeliveryOrder(deliveryId: Int, deliveryComment: String, delivery: Double?) {
        val user = PurchaseInfoObject.user
        val addressItem = PurchaseInfoObject.addressItem
        App.APP.createEvent("delivery_choice", "click")
        val params = HashMap<String, Any>()
        params["car_profile"] = DataManager.getUnic()
        params["name"] = user?.name ?: "---"
        params["surname"] = user?.fam ?: "---"
        params["patronymic"] = user?.otch ?: "---"
        params["date"] = format.format(Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, 1)
        }.time)
        params["delivery_id"] = deliveryId
        params["gcmid"] = SettingManager.get("push", "")
        params["payment_method"] = payment?.id ?: -1
        params["client_comment"] = "${if (user?.phone.isNullOrBlank()) "" else "${user!!.phone}\n"}Комментарий: ${comment.text} \nАдрес: ${addressItem?.city} ${addressItem?.address}$deliveryComment${getProComment()}"
        params["is_delivery"] = 1
        params["delivery_price"] = delivery ?: 0.0
        // Success handling matches the other overload: open the orders list, toast, check the
        // basket, and show the notice while "text13 - 1" is below 2.
        API.get().createOrderFromBasket(params)
            .enqueue(object : SDCallback<BaseResponse>(loader) {
                override fun goodResponse(response: Response<BaseResponse>) {
                    activator.activateFragment(OrdersList())
                    App.toast(R.string.ui_created_basket_order)
                    PushBasket.checkBasket(requireContext())
                    if (SettingManager.get("text13 - 1", 0) < 2) {
                        AlertDialog.Builder(
                            activity,
                            R.style.Alert
                        ).apply {
                            setTitle(R.string.app_name)
                            setMessage("Внимание!\nДля подтверждения заказа с Вами свяжется наш специалист. Ожидайте звонка.")
                            setPositiveButton(R.string.button_ok) { dialog, which -> }
                            setCancelable(true)
                            setOnCancelListener {

                            }
                        }.create().apply {
                            setCanceledOnTouchOutside(false)
                        }.show()
                    }
                }
            })
    }

    /**
     * Pickup order: delivery_id is the loaded shop id (-1 if none), is_delivery is 0 and the
     * comment carries no address.
     */
    private fun createDotOrder(delivery: Double) {
        val user = PurchaseInfoObject.user
        App.APP.createEvent("pick_up_order", "click")
        val params = HashMap<String, Any>()
        params["car_profile"] = DataManager.getUnic()
        params["delivery_id"] = shop?.id ?: -1
        params["name"] = user?.name ?: "---"
        params["surname"] = user?.fam ?: "---"
        params["patronymic"] = user?.otch ?: "---"
        // Unlike courier orders, the date is the user's chosen calendar day rather than a fixed
        // offset.
        params["date"] = format.format(calendar.time)
        params["gcmid"] = SettingManager.get("push", "")
        params["payment_method"] = payment?.id ?: -1
        params["client_comment"] = "${if (user?.phone.isNullOrBlank()) "" else "${user!!.phone}\n"}${comment.text.toString()}${getProComment()}"
        params["is_delivery"] = 0
        // The fee is the pickup tier fee computed in invalidatePriceView when the button was
        // bound.
        params["delivery_price"] = delivery
        API.get().createOrderFromBasket(params)
            .enqueue(object : SDCallback<BaseResponse>(loader) {
                override fun goodResponse(response: Response<BaseResponse>) {
                    activator.activateFragment(OrdersList())
                    App.toast(R.string.ui_created_basket_order)
                    PushBasket.checkBasket(requireContext())
                    // Pickup orders use their own notice counter, "text12 - 1".
                    if (SettingManager.get("text12 - 1", 0) < 2) {
                        AlertDialog.Builder(
                            activity,
                            R.style.Alert
                        ).apply {
                            setTitle(R.string.app_name)
                            setMessage("Внимание!\nДля подтверждения заказа с Вами свяжется наш специалист. Ожидайте звонка.")
                            setPositiveButton(R.string.button_ok) { dialog, which -> }
                            setCancelable(true)
                            setOnCancelListener {

                            }
                        }.create().apply {
                            setCanceledOnTouchOutside(false)
                        }.show()
                    }
                }
            })
    }

    /**
     * Opens the recipient chooser; the choice is read back from PurchaseInfoObject in onStart.
     */
    private fun openUserList() {
        activator.activateFragment(UsersList().setPrevFragment(this))
    }

    /**
     * Back always returns to the basket screen and reports the press as handled by returning true.
     */
    override fun onBackPressed(): Boolean {
        activator.activateFragment(ShoppingBasket())
        return true;
    }

    /**
     * Empty: views are reached through the getters above instead.
     */
    override fun initHolder(view: View) {
    }

    /**
     * Always reports that data is present.
     */
    override fun notHaveData(): Boolean {
        return false
    }

    /**
     * Empty override: super is not called and nothing is written to outState.
     */
    override fun onSaveInstanceState(outState: Bundle) {

    }

    /**
     * Local ids for the Minsk options in the delivery adapter, separate from the server delivery
     * codes sent with orders.
     */
    companion object {
        const val MINSK_FAST = 1
        const val MINSK_TODAY_FIRST = 2
        const val MINSK_TODAY_SECOND = 3
        const val MINSK_NEXT_FIRST = 4
        const val MINSK_NEXT_SECOND = 5
    }
}
