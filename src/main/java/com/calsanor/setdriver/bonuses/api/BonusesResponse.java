/*
 * Paginated response carrying bonuses; the list starts empty rather than null.
 */
package com.calsanor.setdriver.bonuses.api;

import com.calsanor.setdriver.Retrofit.Response.PaginatorBaseResponse;

import java.util.ArrayList;

public class BonusesResponse extends PaginatorBaseResponse {
    ArrayList<Bonus> bonuses = new ArrayList<>();

    public ArrayList<Bonus> getBonuses() {
        return bonuses;
    }
}
