/*
 * Reply for one order: the request and the shop answer attached to it, each returned as received.
 */
package com.calsanor.setdriver.Retrofit.Response;

import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Models.ShopAnswer;

public class OrderResponse extends BaseResponse {
    Request request;
    ShopAnswer shop;

    public Request getRequest() {
        return this.request;
    }

    public ShopAnswer getShop() {
        return this.shop;
    }
}
