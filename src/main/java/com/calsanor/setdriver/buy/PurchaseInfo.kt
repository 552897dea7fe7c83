/*
 * Container for saved recipients, delivery addresses and pickup points, with optional selected
 * indexes and a plain index.
 */
package com.calsanor.setdriver.buy

class PurchaseInfo {
    val users = ArrayList<UserInfo>()
    val addressesColumns = ArrayList<DeliveryAddressItem>()
    val dotColumns = ArrayList<DeliveryDotItem>()

    var dotIndex: Int? = null
    var addressIndex: Int? = null
    var index: Int = 0
}
