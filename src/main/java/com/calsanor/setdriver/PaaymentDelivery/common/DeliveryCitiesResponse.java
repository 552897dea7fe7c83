/*
 * BaseResponse that carries a list of DeliveryCity entries, starting empty rather than null.
 */
package com.calsanor.setdriver.PaaymentDelivery.common;

import com.calsanor.setdriver.Retrofit.Response.BaseResponse;

import java.util.ArrayList;

public class DeliveryCitiesResponse extends BaseResponse{

    public ArrayList<DeliveryCity> data = new ArrayList<>( );

}
