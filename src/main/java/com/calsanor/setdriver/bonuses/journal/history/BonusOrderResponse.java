/*
 * A response body that carries one bonus order along with the base response's fields.
 */
package com.calsanor.setdriver.bonuses.journal.history;

import com.calsanor.setdriver.Retrofit.Response.BaseResponse;

public class BonusOrderResponse extends BaseResponse {
    BonusOrder order;

    public BonusOrderResponse() {
    }

    public BonusOrder getOrder() {
        return order;
    }
}
