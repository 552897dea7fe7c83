/*
 * Persists one purchase profile (user entries, delivery addresses and dot items, plus which of
 * each is selected) as a single Gson JSON string in SettingManager, under a key built from
 * purchaseUnic. loadInfo must run before any other member, because every method reads the lateinit
 * purchaseInfo. Each mutating method ends with save, so the stored JSON follows memory. Selections
 * are list positions, which add, select and delete recompute after each list change.
 */
package com.calsanor.setdriver.buy

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calsanor.setdriver.DataManager
import com.calsanor.setdriver.managers.SettingManager
import com.calsanor.setdriver.pro.ProLogic

object PurchaseInfoObject {
    /**
     * When ProLogic.isSto() is true the storage key uses the fixed suffix "sto_unic" instead of
     * DataManager.getUnic().
     */
    val purchaseUnic: String
        get() {
            if (ProLogic.isSto()) {
                return "sto_unic"
            }
            return DataManager.getUnic()
        }

    lateinit var purchaseInfo: PurchaseInfo

    fun loadInfo() {
        purchaseInfo = Gson().fromJson(
            SettingManager.get(
                "purchaseInfo_purchase1$purchaseUnic",
                "{}"
            ),
            object : TypeToken<PurchaseInfo>() {}.type
        )

        // Moves a name kept under the separate name, fam and otch keys into the user list, then
        // blanks those keys so later loads skip this branch.
        if (SettingManager.get("name ! ${DataManager.getUnic()}", "").isNullOrBlank().not()) {
            purchaseInfo.users.add(
                UserInfo(
                    SettingManager.get("name ! ${DataManager.getUnic()}", ""),
                    SettingManager.get("fam ! ${DataManager.getUnic()}", ""),
                    SettingManager.get("otch ! ${DataManager.getUnic()}", ""),
                    ""
                )
            )
            save()

            SettingManager.set("name ! ${DataManager.getUnic()}", "")
            SettingManager.set("fam ! ${DataManager.getUnic()}", "")
            SettingManager.set("otch ! ${DataManager.getUnic()}", "")
        }
    }

    fun addUser(userInfo: UserInfo, user: UserInfo?) {
        // Passing the old entry as user replaces it; the new entry is appended and becomes
        // selected.
        if (user != null) {
            deleteUser(user)
        }

        purchaseInfo.users.add(userInfo)
        purchaseInfo.index = purchaseInfo.users.size - 1
        save()
    }

    fun save() {
        SettingManager.set("purchaseInfo_purchase1$purchaseUnic", Gson().toJson(purchaseInfo))
    }

    fun select(userInfo: UserInfo) {
        purchaseInfo.index = purchaseInfo.users.indexOf(userInfo)
        save()
    }

    val user: UserInfo? get() {
        return purchaseInfo.users.getOrNull(purchaseInfo.index)
    }

    fun deleteUser(userInfo: UserInfo) {
        // The current selection is captured before removal so its new position can be found; if it
        // was the removed entry or nothing was selected, indexOf yields -1 and user returns null.
        var user = this.user
        purchaseInfo.users.remove(userInfo)
        purchaseInfo.index = purchaseInfo.users.indexOf(user)
        save()
    }

    fun add(deliveryAddressItem: DeliveryAddressItem) {
        purchaseInfo.addressesColumns.add(deliveryAddressItem)
        purchaseInfo.addressIndex = purchaseInfo.addressesColumns.size - 1
        purchaseInfo.dotIndex = null
        save()
    }

    fun select(addressItem: DeliveryAddressItem) {
        purchaseInfo.addressIndex = purchaseInfo.addressesColumns.indexOf(addressItem)
        purchaseInfo.dotIndex = null
        save()
    }

    fun delete(addressItem: DeliveryAddressItem) {
        // A null addressIndex maps to -1 so getOrNull gives null; indexOfFirst then yields -1,
        // leaving no address selected.
        var selected = purchaseInfo.addressesColumns.getOrNull(purchaseInfo.addressIndex ?: -1)
        purchaseInfo.addressesColumns.remove(addressItem)
        purchaseInfo.addressIndex =
            purchaseInfo.addressesColumns.indexOfFirst { selected == it }
        save()
    }

    val addressItem: DeliveryAddressItem? get() {
        return purchaseInfo.addressesColumns.getOrNull(purchaseInfo.addressIndex ?: -1)
    }

    fun add(dotItem: DeliveryDotItem) {
        purchaseInfo.dotColumns.add(dotItem)
        purchaseInfo.dotIndex = purchaseInfo.dotColumns.size - 1
        // Choosing a dot clears the address choice, just as add and select for addresses clear
        // dotIndex.
        purchaseInfo.addressIndex = null
        save()
    }

    fun select(dotItem: DeliveryDotItem) {
        purchaseInfo.dotIndex = purchaseInfo.dotColumns.indexOf(dotItem)
        purchaseInfo.addressIndex = null
        save()
    }

    fun delete(dotItem: DeliveryDotItem) {
        var selected = purchaseInfo.dotColumns.getOrNull(purchaseInfo.dotIndex ?: -1)
        purchaseInfo.dotColumns.remove(dotItem)
        purchaseInfo.dotIndex =
            purchaseInfo.dotColumns.indexOfFirst { selected == it }
        save()
    }

    val dotItem: DeliveryDotItem? get() {
        return purchaseInfo.dotColumns.getOrNull(purchaseInfo.dotIndex ?: -1)
    }

    fun clearSelect() {
        purchaseInfo.dotIndex = null
        purchaseInfo.addressIndex = null
        save()
    }

}
