/*
 * Response body that adds a single booking to the shared base response fields.
 */
package com.calsanor.setdriver.answersList;

import com.calsanor.setdriver.Retrofit.Response.BaseResponse;

public class BookingResponse extends BaseResponse {
    Booking booking;

    public Booking getBooking() {
        return booking;
    }
}
