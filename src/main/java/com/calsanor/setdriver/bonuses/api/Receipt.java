/*
 * Receipt with amounts, card, number, creation time, status and reject reason; its status string
 * selects the localized texts shown for it. status defaults to pending and type to user, so a
 * receipt lacking those values reads as pending and as added by the user.
 */
package com.calsanor.setdriver.bonuses.api;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.Models.ImageExpansion;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.R;

import java.io.Serializable;

public class Receipt extends ImageExpansion implements Serializable {
    String status = "pending";
    String currency;
    float amount;
    float bonus_amount;
    Request request;
    String card;
    String number;
    String type = "user";
    String created_at;
    String reject_reason;

    public String getStatus() {
        return status;
    }

    public float getBonusAmount() {
        return bonus_amount;
    }

    public Request getRequest() {
        return request;
    }

    /**
     * Any status other than pending or accepted is shown as rejected. For accepted, ": " and the
     * by-you or by-shop text chosen by type are appended.
     */
    public String getStringStatus() {

        if (status.equals("pending"))
            return App.APP.getString(R.string.status_receipt_pending);
        else if (status.equals("accepted"))
            return App.APP.getString(R.string.status_receipt_accepted) + ": " + getType();
        else
            return App.APP.getString(R.string.status_receipt_rejected);
    }

    /**
     * Only the exact value "user" gives the by-you text; any other type gives the by-shop text.
     */
    private String getType() {
        return App.APP.getString(type.equals("user") ? R.string.ui_by_you : R.string.ui_by_shop);
    }

    /**
     * The accepted text includes bonus_amount as float text, such as "50.0".
     */
    public String getStringPartsStatus() {
        if (status.equals("pending"))
            return App.APP.getString(R.string.ui_wait_approve_order);
        else if (status.equals("accepted"))
            return App.APP.getString(R.string.ui_good_approve_order, "" + bonus_amount);
        else
            return App.APP.getString(R.string.status_receipt_rejected);
    }

    /**
     * Matches only the exact value "rejected", so an unknown status shows rejected text yet
     * returns false here.
     */
    public boolean isReject() {
        return status.equals("rejected");
    }

    public String getRejectReason() {
        return reject_reason;
    }
}
