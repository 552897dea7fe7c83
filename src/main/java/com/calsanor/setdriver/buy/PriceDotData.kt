package com.calsanor.setdriver.buy

/**
 * Four prices, each 0.0 when not passed.
 */
class PriceDotData(
    val lessOne: Double = 0.0,
    val lessTwo: Double = 0.0,
    val lessThree: Double = 0.0,
    val moreThree: Double = 0.0,
) {

    companion object {
        const val OFFICE = 4544
    }

}
