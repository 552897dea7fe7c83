/*
 * Wraps either a Request or a PlacedOrderItem with a type tag, so one list can hold both kinds;
 * the no-argument constructor gives an empty request entry.
 */
package com.calsanor.setdriver.Orders;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.PlacedOrderItem;
import com.calsanor.setdriver.Models.Request;

public class OrdContainer {

    public static final int TYPE_PLACED = 1;
    public static final int TYPE_REQUEST = 2;

    int type = 0;


    Request request;
    PlacedOrderItem order;


    public OrdContainer() {
        type = TYPE_REQUEST;
        request = new Request();
    }

    public OrdContainer(PlacedOrderItem rawItem) {
        this.order = rawItem;
        type = TYPE_PLACED;

    }

    public OrdContainer(Request request) {
        this.request = request;
        type = TYPE_REQUEST;
    }

    public boolean isRequest(){
        return type == TYPE_REQUEST;
    }

    /**
     * Reads the id from whichever wrapped object the type tag selects; the other field is null.
     */
    public int getId(){
        return isRequest() ? request.getId() : order.getId();
    }
}
