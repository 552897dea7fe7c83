/*
 * Base response carrying one receipt in a package-private field.
 */
package com.calsanor.setdriver.bonuses.api;

import com.calsanor.setdriver.Retrofit.Response.BaseResponse;

public class ReceiptResponse extends BaseResponse {
    Receipt receipt;
}
