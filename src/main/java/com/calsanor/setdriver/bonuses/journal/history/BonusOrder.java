/*
 * Holds one bonus order and derives its display status and allowed actions from the raw status
 * string. getType maps that string to a TYPE_ constant, and getLocaleStatus, canClose and
 * canApprove all branch on the constant.
 */
package com.calsanor.setdriver.bonuses.journal.history;

import com.calsanor.setdriver.R;
import com.calsanor.setdriver.bonuses.api.Bonus;
import com.calsanor.setdriver.bonuses.api.Card;

import java.io.Serializable;

public class BonusOrder implements Serializable {

    public static final int TYPE_PURCHASED = 1;
    public static final int TYPE_APPROVED = 2;
    public static final int TYPE_SUCCESSFUL = 3;
    public static final int TYPE_REJECTED = 4;

    /**
     * Package-private so the adapter can read id and bonus directly.
     */
    int id;
    String amount;
    String status;
    String created_at;
    Card card;
    Bonus bonus;

    public BonusOrder() {
    }

    public int getType() {
        // Only "purchased", "approved" and "successful" are recognised; null, empty or any other
        // string, such as "canceled", counts as rejected.
        if (status != null && !status.isEmpty()) {
            if (status.equals("purchased"))
                return TYPE_PURCHASED;
            else if (status.equals("approved"))
                return TYPE_APPROVED;
            else if (status.equals("successful"))
                return TYPE_SUCCESSFUL;
        }
        return TYPE_REJECTED;
    }

    public Bonus getBonus() {
        return bonus;
    }

    /**
     * Returns a string resource id, not text, so the caller resolves it in the current locale.
     */
    public int getLocaleStatus() {
        switch (getType()) {
            case TYPE_SUCCESSFUL:
                return R.string.status_bonus_successful;
            case TYPE_APPROVED:
                return R.string.status_bonus_approved;
            case TYPE_PURCHASED:
                return R.string.status_bonus_purchased;
            default:
                return R.string.status_bonus_rejected;
        }
    }

    public String getTitle() {
        return bonus.getTitle();
    }

    /**
     * canClose and canApprove are true for the same two states, so a successful or rejected order
     * offers neither button.
     */
    public boolean canClose() {
        return getType() == TYPE_PURCHASED || getType() == TYPE_APPROVED;
    }

    public boolean canApprove() {
        return getType() == TYPE_PURCHASED || getType() == TYPE_APPROVED;
    }

    public int getId() {
        return id;
    }
}
