/*
 * Holds a bonus and its order separately; getBonus attaches that order to the bonus only when it
 * has none yet, changing the bonus it returns.
 */
package com.calsanor.setdriver.Retrofit.Response;

import com.calsanor.setdriver.bonuses.api.Bonus;
import com.calsanor.setdriver.bonuses.journal.history.BonusOrder;

public class BonusResponse extends BaseResponse {
    Bonus bonus;
    BonusOrder order;

    public Bonus getBonus() {
        if (!this.bonus.hasOrder()) {
            this.bonus.setOrder(this.order);
        }
        return this.bonus;
    }
}
