/*
 * Paginated response carrying bonus categories; the list starts empty rather than null.
 */
package com.calsanor.setdriver.bonuses.api;

import com.calsanor.setdriver.Retrofit.Response.PaginatorBaseResponse;

import java.util.ArrayList;

public class CategoriesResponse extends PaginatorBaseResponse {
    ArrayList<BonusCategory> categories = new ArrayList<>();

    public ArrayList<BonusCategory> getCategories() {
        return categories;
    }
}
