/*
 * Reply to order creation; getOrder returns the request object sent back, as received.
 */
package com.calsanor.setdriver.Retrofit.Response;

import com.calsanor.setdriver.Models.Request;

public class CreateOrderResponse extends BaseResponse {
    Request request;

    public Request getOrder() {
        return this.request;
    }
}
