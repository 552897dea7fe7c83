package com.calsanor.setdriver.CreateOrder.fragments.shopping.response;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BasketItem;
import com.calsanor.setdriver.Retrofit.Response.BaseResponse;

import java.util.ArrayList;

/**
 * The whole basket of a car profile; every basket call answers with it. A message set on a good
 * response means the change was refused and data is the unchanged basket.
 */
public class ShopBasketResponse extends BaseResponse {

    /**
     * Initialised empty so that, until it is filled, the basket reads as empty rather than null.
     */
    public ArrayList<BasketItem> data = new ArrayList<>();
}
