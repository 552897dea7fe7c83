package com.calsanor.setdriver.CreateOrder.fragments.shopping.oils;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.OrderItemPriceable;
import com.calsanor.setdriver.Retrofit.Response.PaginatorBaseResponse;

import java.util.ArrayList;

/**
 * One page of oils matching the chosen facets, with the choices left in each facet.
 */
public class OilResponse extends PaginatorBaseResponse {

    public ArrayList<OrderItemPriceable> data = new ArrayList<>();
    /**
     * Read by OilsList on page 1 to refill the four facet spinners.
     */
    FacetsContainer facets = new FacetsContainer();
}
