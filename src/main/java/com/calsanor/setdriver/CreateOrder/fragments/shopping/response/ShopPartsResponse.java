package com.calsanor.setdriver.CreateOrder.fragments.shopping.response;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.OrderItemPriceable;
import com.calsanor.setdriver.Retrofit.Response.BaseResponse;

import java.util.ArrayList;

/**
 * Parts with their offers: the parts of a brand in a category, or an article and its crosses.
 */
public class ShopPartsResponse extends BaseResponse {

    /**
     * Starts empty, not null; SearchByArticle.openArticle tests isEmpty() before reading the first
     * item.
     */
    public ArrayList<OrderItemPriceable> data = new ArrayList<>();
}
