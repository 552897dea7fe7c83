/*
 * One page of bonus orders for the history screen.
 */
package com.calsanor.setdriver.bonuses.journal.history;

import com.calsanor.setdriver.Retrofit.Response.PaginatorBaseResponse;

import java.util.ArrayList;

public class HistoryResponse extends PaginatorBaseResponse {
    ArrayList<BonusOrder> orders;

    public HistoryResponse() {
        // Starts out empty, so getItems on a fresh instance returns a list rather than null.
        orders = new ArrayList<>();
    }

    public ArrayList<BonusOrder> getItems() {
        return orders;
    }
}
