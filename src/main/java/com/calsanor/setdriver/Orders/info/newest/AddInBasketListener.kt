package com.calsanor.setdriver.Orders.info.newest

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BasketItem

/**
 * Callback for a chosen basket item; implementers receive the BasketItem as the answer.
 */
interface AddInBasketListener {

    fun addInBasket(answer: BasketItem)
}
