/*
 * One partner's discounts, flags and rates; FirebaseDataManager.partners indexes it by key.
 */
package com.calsanor.setdriver.managers

class Partner(
    val key: String,
    val name:String,
    val mainDiscount: Double,
    val brandDiscount: Double,
    val pro: Boolean,
    val balance: Double,
    val rate: Double
)
