/*
 * Bonus card with an id, a numeric balance and a percent string. The balance is exposed raw, as
 * plain float text such as "12.5", or through the ui_bonuses string resource.
 */
package com.calsanor.setdriver.bonuses.api;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.R;

import java.io.Serializable;

public class Card implements Serializable{
    String id;
    float balance;
    String percent;


    public String getId() {
        return id;
    }

    public String getBalance() {
        return App.APP.getString(R.string.ui_bonuses, "" + balance);
    }

    public float getBalanceValue(){
        return balance;
    }

    public String getBalanceShort(){
        return "" + balance;
    }
}
