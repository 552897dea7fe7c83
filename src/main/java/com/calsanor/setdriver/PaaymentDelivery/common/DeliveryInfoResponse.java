/*
 * BaseResponse that wraps a single DeliveryInfo under page_delivery.
 */
package com.calsanor.setdriver.PaaymentDelivery.common;

import com.calsanor.setdriver.Retrofit.Response.BaseResponse;

public class DeliveryInfoResponse extends BaseResponse {

    public DeliveryInfo page_delivery;
}
