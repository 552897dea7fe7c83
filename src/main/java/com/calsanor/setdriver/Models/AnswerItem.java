/*
 * Holds one line of an answer: code, title, price and currency. Its price text goes through
 * Answer.getPriceText, so it matches the answer's own price format.
 */
package com.calsanor.setdriver.Models;

import java.io.Serializable;

public class AnswerItem implements Serializable {
    String code;
    String title;
    String currency;
    float price;
    int id;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }
    public float getPriceF() {
        return price;
    }

    public String getPriceText() {
        return Answer.getPriceText(price, currency);
    }

}
