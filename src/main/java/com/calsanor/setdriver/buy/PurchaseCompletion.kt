package com.calsanor.setdriver.buy

import java.math.BigDecimal

/**
 * An empty list returns BigDecimal.ZERO; the scale follows BigDecimal addition.
 */
fun List<BigDecimal>.sum(): BigDecimal {
    var sum: BigDecimal = BigDecimal.ZERO
    for (element in this) {
        sum += element
    }
    return sum
}
