/*
 * Holds a named delivery point with its id, address, latitude and longitude.
 */
package com.calsanor.setdriver.buy

data class DeliveryDotItem(
        val id: Int,
        val name: String,
        val address: String,
        val lat: Double,
        val lon: Double,
)
