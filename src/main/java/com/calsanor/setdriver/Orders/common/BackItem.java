/*
 * Models one back entry as a basket item, its order and a status string that isNew and isConfirm
 * test.
 */
package com.calsanor.setdriver.Orders.common;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BasketItem;

public class BackItem {
    int id;
    public BasketItem order_item;
    public BackOrder order;
    String status;

    boolean isNew(){
        return status.equals("new");
    }
    boolean isConfirm(){
        return status.equals("confirm");
    }

}
