package com.calsanor.setdriver.CreateOrder.fragments.shopping.response;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.PlacedOrderItem;
import com.calsanor.setdriver.Retrofit.Response.BaseResponse;

import java.util.ArrayList;

/**
 * The orders placed from the car profile's basket, newest first.
 */
public class PlacedOrdersResponse extends BaseResponse {

    /**
     * Initialised empty so that, until it is filled, readers see no orders rather than null.
     */
    public ArrayList<PlacedOrderItem> data = new ArrayList<>();
}
