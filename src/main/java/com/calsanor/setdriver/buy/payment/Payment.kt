package com.calsanor.setdriver.buy.payment

/**
 * A payment method as the server lists it. credit == 1 marks a credit (instalment) method, which
 * gets no discount.
 */
class Payment(
    val id: Int,
    val title: String,
    val description: String,
    val credit: Int,
)
