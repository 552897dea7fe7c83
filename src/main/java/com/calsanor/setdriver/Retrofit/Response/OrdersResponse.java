/*
 * Paginated reply listing requests; getRequests substitutes a new empty list whenever the field is
 * null, so callers never get null.
 */
package com.calsanor.setdriver.Retrofit.Response;

import com.calsanor.setdriver.Models.Request;

import java.util.ArrayList;

public class OrdersResponse extends PaginatorBaseResponse {
    ArrayList<Request> requests;

    public ArrayList<Request> getRequests() {
        return this.requests == null ? new ArrayList<>() : this.requests;
    }
}
