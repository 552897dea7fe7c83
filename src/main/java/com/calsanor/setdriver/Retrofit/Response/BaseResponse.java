/*
 * Fields shared by every API reply: status, message, action and error list, with checks that
 * compare status against fixed strings.
 */
package com.calsanor.setdriver.Retrofit.Response;

import java.util.ArrayList;

public class BaseResponse {
    public String action;
    ArrayList<String> errors = new ArrayList<>();
    public String message;
    public String status;

    public ArrayList<String> getErrors() {
        // A null error list becomes a fresh empty list, so callers can take its size or iterate
        // without a null check.
        return this.errors == null ? new ArrayList<>() : this.errors;
    }

    public boolean isGood() {
        // Each status check calls equals on status, so a null status throws NullPointerException.
        return this.status.equals("ok");
    }

    public boolean isError() {
        return this.status.equals("error");
    }

    public boolean isNotFound() {
        return this.status.equals("not_found");
    }
}
