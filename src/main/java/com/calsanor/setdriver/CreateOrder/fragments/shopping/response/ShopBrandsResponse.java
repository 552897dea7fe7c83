package com.calsanor.setdriver.CreateOrder.fragments.shopping.response;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BrandItem;
import com.calsanor.setdriver.Retrofit.Response.BaseResponse;

import java.util.ArrayList;

/**
 * Brands that have parts in a category for the car profile, each with its lowest price.
 */
public class ShopBrandsResponse extends BaseResponse {

    /**
     * Initialised empty so that, until it is filled, readers see no brands rather than null.
     */
    public ArrayList<BrandItem> data = new ArrayList<>();
}
