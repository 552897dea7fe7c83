/*
 * Holds one answer to a request: state, price and currency, brand, stock flag, message, call and
 * answered items, with images inherited from ImageExpansion. Price text comes from the static
 * getPriceText, which AnswerItem also uses, so both format alike. getItems turns a null list into
 * an empty one, and getItemsString builds a sorted, comma-joined title line from it.
 */
package com.calsanor.setdriver.Models;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;

public class Answer extends ImageExpansion implements Serializable {
    public AnswerOrder order;
    /**
     * Empty by default; hasState treats both null and empty as no state, while isNew compares it
     * with "new".
     */
    String state = "";
    int id;
    float price;
    String currency;
    String brand;
    /**
     * Read as a flag: any non-zero value means in stock.
     */
    int in_stock;
    int time;
    String message;
    Call call;
    ArrayList<AnswerItem> items = new ArrayList<>();

    public boolean hasState() {
        return state != null && !state.isEmpty();
    }
    public boolean isNew() {
        return state.equals("new");
    }

    public int getTime() {
        return time;
    }

    public float getPriceF() {
        return price;
    }

    public String getPriceText() {
        return Answer.getPriceText(price, currency);
    }

    static public String getPriceText(float p, String c) {
        // Keeps the default locale's symbols but forces '.' as the decimal separator. The default
        // pattern groups thousands and shows up to three fraction digits, so in an English locale
        // 1234.5f with c = "EUR" gives "1,234.5 EUR".
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');

        DecimalFormat format = new DecimalFormat();
        format.setDecimalFormatSymbols(otherSymbols);
        format.setGroupingUsed(true);
        return format.format(p) + " " + c;
    }

    public boolean inStock() {
        return in_stock != 0;
    }

    public String getMessage() {
        return message;
    }


    public String getBrand() {
        return brand;
    }

    public boolean hasBrand() {
        if (brand == null) return false;
        return !brand.isEmpty();
    }

    public boolean hasDescription() {
        if (message == null) return false;
        return !message.isEmpty();
    }

    public int getId() {
        return id;
    }

    public ArrayList<AnswerItem> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public String getCurrency() {
        return currency;
    }

    public String getItemsString() {
        ArrayList<String> list = new ArrayList<>();
        for (AnswerItem ai : getItems()) {
            // Null items and items without a title are left out of the joined text.
            if (ai == null || ai.getTitle() == null) continue;
            list.add(ai.getTitle());
        }
        // Sorting is case-sensitive. After it the first title keeps its case and the rest are
        // lower-cased, so "Oil" and "Brake pads" give "Brake pads, oil".
        Collections.sort(list);

        if (list.size() == 0) return "";

        StringBuilder sb = new StringBuilder(list.get(0));
        list.remove(0);


        for (String e : list) {
            sb.append(", ");
            sb.append(e.toLowerCase());
        }

        return sb.toString();
    }
    public String getMaxBonusCount() {
        // Uses 5% of the price with two decimals in the default locale, so 1000 gives "50.00";
        // getMinBonusCount uses 3% and gives "30.00".
        return String.format("%.2f", price * 0.05);
    }

    public String getMinBonusCount() {
        return String.format("%.2f", price * 0.03);
    }

}
