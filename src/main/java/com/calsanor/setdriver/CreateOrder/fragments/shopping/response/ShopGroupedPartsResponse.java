package com.calsanor.setdriver.CreateOrder.fragments.shopping.response;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.Group;
import com.calsanor.setdriver.Retrofit.Response.BaseResponse;

import java.util.ArrayList;

/**
 * Parts of one brand in a category, grouped by the category's group attribute.
 */
public class ShopGroupedPartsResponse extends BaseResponse {

    /**
     * Initialised empty so that, until it is filled, readers see no groups rather than null.
     */
    public ArrayList<Group> data = new ArrayList<>();
}
