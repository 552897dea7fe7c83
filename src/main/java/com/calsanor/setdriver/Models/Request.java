/*
 * Represents a user's request, with its type, text, car, location, status, answer counts, order
 * and promo details. Requests are equal and hash by id alone, so list and set lookups match on id.
 * getType maps the type string to one of four constants, and the display helpers build on it.
 * Status text drives isClose and setClose.
 */
package com.calsanor.setdriver.Models;

import android.content.Context;

import com.calsanor.setdriver.Models.Profile.Car;
import com.calsanor.setdriver.R;

import java.io.Serializable;
import java.util.ArrayList;

public class Request extends ImageExpansion implements Serializable {
    public static final int TYPE_SERVICE = 0;
    public static final int TYPE_PARTS = 1;
    public static final int TYPE_EVACUATOR = 2;
    public static final int TYPE_TYRES = 3;
    int id;
    String type;
    String text;

    /**
     * Starts at 1, which allows sending a receipt; blockSendReceipt sets it to 0.
     */
    int can_send_receipt = 1;

    String phone;
    String car_year;
    String repair_type;

    String parts_new = "0";
    String parts_used = "0";

    Car car;

    String created_at;
    String status;
    int answers;

    Location location;

    AnswersCount answers_count;

    public AnswerOrder order;

    String message;

    public ArrayList<PromoDetail> promo_details;

    public int promo = 0;

    /**
     * Only the id is compared, so two copies that differ in other fields are still equal.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Request)) {
            return false;
        }
        Request that = (Request) obj;
        return this.id == that.id;
    }

    public boolean canSendReceipt() {
        return can_send_receipt == 1;
    }

    public void blockSendReceipt() {
        this.can_send_receipt = 0;
    }

    public void setCanSendReceipt(int val) {
        this.can_send_receipt = val;
    }

    public int hashCode() {
        return id;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        // Null or unknown type strings fall back to TYPE_PARTS, so only the four constants are
        // ever returned.
        if (type == null) return TYPE_PARTS;
        if (type.equals("parts")) return TYPE_PARTS;
        if (type.equals("service")) return TYPE_SERVICE;
        if (type.equals("evacuator")) return TYPE_EVACUATOR;
        if (type.equals("tyres")) return TYPE_TYRES;
        return TYPE_PARTS;
    }

    public String getText() {
        // Falls back to the message field when text is null.
        return text == null ? message : text;
    }

    public String getCar() {
        if (car == null) return "";
        // May return null if the car has no full title.
        return car.full_title;
    }

    public String getDate() {
        return created_at;
    }

    public String getAnswers() {
        // Reads the shops count, not the total, and gives "0" when there are no counts.
        if (answers_count == null) return "0";
        return "" + answers_count.shops;
    }

    public int getAnswersCount() {
        if (answers_count == null) return 0;
        return answers_count.shops;
    }

    public boolean isClose() {
        if (status == null) return false;
        // A missing status counts as open. Any value other than "open" counts as closed.
        return !status.equals("open");
    }

    public String getLeftText(Context context) {
        // Fills ui_order_num_min with the id and the city, which is "---" when there is no
        // location.
        return String.format(context.getString(R.string.ui_order_num_min), getId(), getCity());
    }

    public String getLeft1Text(Context context) {
        return getTypeText(context);
    }

    public String getLeft2Text() {
        return getText();
    }

    private String getTypeText(Context context) {
        switch (getType()) {
            case TYPE_PARTS:
                return context.getString(R.string.status_type_2);
            case TYPE_SERVICE:
                return context.getString(R.string.status_type_3);
            case TYPE_EVACUATOR:
                return context.getString(R.string.status_type_4);
            case TYPE_TYRES:
                return context.getString(R.string.status_type_5);
        }
        return context.getString(R.string.status_type_1);
    }

    public void setClose(boolean b) {
        // Closing writes "fd"; isClose treats that, like any non-"open" value, as closed.
        this.status = b ? "fd" : "open";
    }

    public String getCity() {
        if (location != null) {
            // Returns location.city as it is, which may itself be null.
            return location.city;
        }
        return "---";
    }

    public String getRoad() {
        return "9999";
    }

    public boolean isEnableWanter() {
        // True for every type except TYPE_EVACUATOR.
        return getType() == TYPE_SERVICE || getType() == TYPE_TYRES || getType() == TYPE_PARTS;
    }

}
