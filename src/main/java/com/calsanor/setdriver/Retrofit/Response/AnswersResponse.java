/*
 * Response body for a paginated list of shop answers plus the user's current booking. getRequests
 * reconciles each answer with that booking before handing back the list. It can change this
 * object's state: it may drop the booking and reset can_book, attaches or clears the booking on
 * every answer and reorders the shops list in place.
 */
package com.calsanor.setdriver.Retrofit.Response;

import com.calsanor.setdriver.Models.ShopAnswer;
import com.calsanor.setdriver.answersList.Booking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class AnswersResponse extends PaginatorBaseResponse {
    ArrayList<ShopAnswer> shops = new ArrayList<>();
    int can_send_receipt = 1;
    int can_book = 1;
    Booking booking = null;

    public ArrayList<ShopAnswer> getRequests() {
        // A booking that is rejected but not closed is discarded and booking is enabled again, so
        // those answers show as unbooked and bookable; a closed booking is kept.
        if (this.booking != null && this.booking.isRejectedOrClosed() && !this.booking.isClosed()) {
            this.booking = null;
            this.can_book = 1;
        }
        Iterator<ShopAnswer> it = this.shops.iterator();
        while (it.hasNext()) {
            ShopAnswer ans = it.next();
            // Only the answer whose first entry id equals the booking's answer id gets the
            // booking; every other answer is cleared, so one left over from an earlier call is
            // removed.
            if (this.booking == null || this.booking.getAnswerId() != ans.getAnswers().get(0).getId()) {
                ans.setBooking(null);
            } else {
                ans.setBooking(this.booking);
            }
            // Every answer gets the same flag, true only when can_book is 1.
            ans.canBook(this.can_book == 1);
        }
        if (this.booking != null) {
            // Booked answers go first
            Collections.sort(this.shops, new Comparator<ShopAnswer>() {
                public int compare(ShopAnswer answer1, ShopAnswer answer2) {
                    if (answer1.getBooking() != null) {
                        return -1;
                    }
                    return answer2.getBooking() != null ? 1 : 0;
                }
            });
        }
        // Returns the internal list itself, not a copy.
        return this.shops;
    }

    public int getCanSendReceipt() {
        return this.can_send_receipt;
    }
}
