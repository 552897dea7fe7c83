/*
 * Holds one delivery address as an id with its city and street address.
 */
package com.calsanor.setdriver.buy

data class DeliveryAddressItem(
        val id: Int,
        val city: String,
        val address: String,
)
