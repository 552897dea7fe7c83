/*
 * Delivery settings parsed from the minskDelivery config JSON, with defaults for any absent field.
 * Time fields are written as hours times 60, so timeFirst defaults to 660.
 */
package com.calsanor.setdriver.managers

class MinskDelivery(
    var fastMinskDelivery:Double=10.0,
    var minskDeliveryPriceStepOne:Int=100,
    var minskDeliveryPriceStepTwo:Int=200,
    var minskDeliveryPriceStepThree:Int=300,
    var minskDeliveryPrices:List<Double> = listOf(3.0, 0.0, 0.0, 0.0),
    val timeFirst: Int = 11 * 60,
    val timeSecond: Int = 15 * 60,
    val deliveryTime1Start: Int = 14 * 60,
    val deliveryTime1End: Int = 18 * 60,
    val deliveryTime2Start: Int = 18 * 60,
    val deliveryTime2End: Int = 22 * 60,
    val ids: List<Int> = listOf(76),
    val today: List<Boolean> = listOf(false, true),
    val next: List<Boolean> = listOf(true, true),
)
