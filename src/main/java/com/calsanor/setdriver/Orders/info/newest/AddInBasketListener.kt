package com.calsanor.setdriver.Orders.info.newest

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BasketItem

/**
 * Callback for a chosen basket item.
 */
interface AddInBasketListener {

    fun addInBasket(basketItem: BasketItem)
}
