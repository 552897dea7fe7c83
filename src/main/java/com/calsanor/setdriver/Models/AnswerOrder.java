/*
 * Links an answer to an order id, order number and receipt. getId joins the first two, so id 12
 * and number 3 give "12/3".
 */
package com.calsanor.setdriver.Models;

import com.calsanor.setdriver.bonuses.api.Receipt;

import java.io.Serializable;

public class AnswerOrder implements Serializable {
    public int id;
    public int number;
    public Receipt receipt;
    public String getId() {
        return "" + id + "/" + number;
    }
}
