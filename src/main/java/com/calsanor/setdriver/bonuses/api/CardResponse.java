/*
 * Base response carrying a single bonus card in a public field.
 */
package com.calsanor.setdriver.bonuses.api;

import com.calsanor.setdriver.Retrofit.Response.BaseResponse;

public class CardResponse extends BaseResponse {
    public Card card;
}
