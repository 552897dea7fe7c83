package com.calsanor.setdriver.CreateOrder.fragments.shopping.response;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.CategoryShopItem;
import com.calsanor.setdriver.Retrofit.Response.BaseResponse;

import java.util.ArrayList;

/**
 * The top level of the category tree; children are nested in each item.
 */
public class ShopCategoriesResponse extends BaseResponse {

    /**
     * Initialised empty so that, until it is filled, readers see no categories rather than null.
     */
    public ArrayList<CategoryShopItem> data = new ArrayList<>();
}
