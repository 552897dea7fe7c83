/*
 * One page of receipts for the journal screen, together with the card they belong to.
 */
package com.calsanor.setdriver.bonuses.journal.log;

import com.calsanor.setdriver.Retrofit.Response.PaginatorBaseResponse;
import com.calsanor.setdriver.bonuses.api.Card;
import com.calsanor.setdriver.bonuses.api.Receipt;

import java.util.ArrayList;

public class ReceiptsResponse extends PaginatorBaseResponse {
    Card card;
    ArrayList<Receipt> receipts;

    public ReceiptsResponse() {
        // Starts out empty, so getReceipts on a fresh instance returns a list rather than null.
        receipts = new ArrayList<>();
    }

    public ArrayList<Receipt> getReceipts() {
        return receipts;
    }

}
