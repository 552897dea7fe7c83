/*
 * Holds app-wide status and sharing helpers built on two stores. The key stored under pro_app_key
 * is matched, ignoring case, against the keys of FirebaseDataManager.partners to find the current
 * partner and its pro flag. Flags such as is_sto_style, is_for_client and is_on_balance are read
 * and written through SettingManager. Nothing is cached, so each call rereads the settings and
 * rescans the partner map. Price lists are built as plain text from basket items grouped by
 * category and handed to WriteShare for editing and sending.
 */
package com.calsanor.setdriver.pro

import androidx.fragment.app.FragmentActivity
import com.calsanor.setdriver.App
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BasketItem
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.CategoryShopItem
import com.calsanor.setdriver.managers.FirebaseDataManager
import com.calsanor.setdriver.managers.Partner
import com.calsanor.setdriver.managers.SettingManager
import java.util.Locale

object ProLogic {

    fun getProKey(): String = SettingManager.get("pro_app_key", "")

    /**
     * Returns the pro flag of the first partner whose key equals the stored key, ignoring case,
     * and returns false when no key matches.
     */
    fun isPro(): Boolean {
        FirebaseDataManager.partners.forEach {
            if (it.key.equals(getProKey(), true)) {
                return it.value.pro
            }
        }

        return false
    }

    /**
     * Uses the same scan as isPro but only reports whether a match exists, whatever its pro flag.
     */
    fun hasPartner(): Boolean {
        FirebaseDataManager.partners.forEach {
            if (it.key.equals(getProKey(), true)) {
                return true
            }
        }

        return false
    }

    /**
     * The STO style counts only when isPro is true, so a stored is_sto_style of true still yields
     * false without a pro partner.
     */
    fun isSto(): Boolean {
        return isPro() && SettingManager.get("is_sto_style", false)
    }
    fun isClient(): Boolean {
        return SettingManager.get("is_for_client", false)
    }
    /**
     * Entries are compared against the upper-cased brand in isBrandDiscount, so they must stay in
     * upper case.
     */
    val brands = listOf(
        "4U",
        "AYWIPARTS",
        "DENCKERMANN",
        "DYNAMATRIX",
        "FORMPART",
        "G.U.D.",
        "LPR",
        "MOBILETRON",
        "PATRON",
        "STELLOX"
    )

    /**
     * Defaults to true when the setting was never stored.
     */
    fun isOnBalance() = SettingManager.get("is_on_balance", true)
    var onBalance: Boolean
        get() = isOnBalance()
        set(bool) {
            SettingManager.set("is_on_balance", bool)
        }

    /**
     * Sends the partner discount the other way (balance or this order), then calls back.
     */
    fun toggleBalance(listener: () -> Unit) {
        // Example: with is_on_balance unset, onBalance reads true, so the first toggle stores
        // false. The listener runs after the write, so it reads the new value.
        onBalance = !onBalance
        listener()
    }
    fun setStoStyle(bool: Boolean) {
        SettingManager.set("is_sto_style", bool)
    }
    fun setClientStyle(bool: Boolean) {
        SettingManager.set("is_for_client", bool)
    }
    fun shareCategory(activity: FragmentActivity, category: CategoryShopItem?, items: List<BasketItem>) {
        val text = toShareText(category, items)
        WriteShare(text).show(activity.supportFragmentManager)
    }

    /**
     * Produces a "title :" header followed by one line per item in the form "brand - price
     * currency", with the price formatted by App.getPrice. A null category falls back to a fixed
     * header, and each line then also carries the article after the brand. An empty list produces
     * only the header.
     */
    fun toShareText(
        category: CategoryShopItem?,
        items: List<BasketItem>
    ) = buildString {
        append(category?.title ?:"Масло").append(" :")

        items.forEach { item ->
            append("\n").append(if (category == null) "${item.brand} ${item.article}" else item.brand)
                .append(" - ")
                .append(App.getPrice(item.price))
                .append(" ")
                .append(item.currency)
        }
    }

    /**
     * Each group becomes one toShareText block, and the blocks are joined by blank lines under a
     * header naming the brand. The map's own iteration order decides the block order.
     */
    fun shareAll(brand: String, activity: FragmentActivity, groups: Map<CategoryShopItem, List<BasketItem>>) {
        val text = buildString {
            append("Стоимость запчастей для ").append(brand).append("\n\n")

            append(groups.map { toShareText(it.key, it.value) }.joinToString("\n\n"))
        }
        WriteShare(text).show(activity.supportFragmentManager)
    }

    /**
     * Does the same lookup as isPro but returns the matched partner itself, or null when none
     * matches.
     */
    val partner: Partner? get() {
        FirebaseDataManager.partners.forEach {
            if (it.key.equals(getProKey(), true)) {
                return it.value
            }
        }

        return null
    }

    /**
     * A null brand gives false, since null is not in the list. Upper-casing uses the default
     * locale.
     */
    fun isBrandDiscount(brand: String?): Boolean {
        return brand?.uppercase(Locale.getDefault()) in brands
    }
}
