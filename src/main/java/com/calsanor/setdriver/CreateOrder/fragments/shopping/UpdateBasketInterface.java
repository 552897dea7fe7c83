/*
 * Callback that ShoppingManager invokes on each listener after replacing its cached basket.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping;

public interface UpdateBasketInterface {
    void updateBasket();
}
