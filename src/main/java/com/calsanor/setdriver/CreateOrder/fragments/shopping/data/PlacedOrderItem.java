/*
 * A placed order prepared for display: header fields such as number, date, status and delivery
 * point, plus its list of BasketItem lines. Its methods derive screen text from these fields: a
 * composite id, a reformatted date, a per-line summary, totals of units and cost, a status label
 * and a delivery fee tier chosen from the discounted total.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.data;

import com.google.android.gms.maps.model.LatLng;
import com.calsanor.setdriver.App;
import com.calsanor.setdriver.Models.ShopAnswer;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.buy.payment.Payment;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PlacedOrderItem {

    int id; //order id
    public int car_profile_id;
    String date;
    public ShopAnswer delivery;
    ShopAnswer provider;
    public Double delivery_price;
    public Payment payment_method = null;
    int number;//orderNumber
    String surname;
    String name;
    String patronymic;
    String status;
    public String client_comment;
    String phone;
    public String payment_invoice;
    String gcmid;
    String comment;

    public ArrayList<BasketItem> items = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getUiId(){
        // Joins order number and car profile, e.g. number 57 with profile 3 gives "57/3".
        return number + "/" + car_profile_id;
    }

    public String getDate() {
        return date;
    }

    public String getBeautifulDateMin() {
        // Parses date as "yyyy-MM-dd HH:mm" and reprints only the day as dd.MM.yyyy after a "На:"
        // prefix. If parsing fails the stack trace is printed and the raw string is returned
        // unchanged.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date dd = simpleDateFormat.parse(date);
            return new SimpleDateFormat("На: dd.MM.yyyy").format(dd);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return date;
    }

    public String getBeautifulDate() {
        // Uses the same parse and output patterns and the same fallback to the raw string as
        // getBeautifulDateMin.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date dd = simpleDateFormat.parse(date);
            return new SimpleDateFormat("На: dd.MM.yyyy").format(dd);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return date;
    }

    /**
     * One line per basket item with description, quantity and the localized units word, joined by
     * newlines with none after the last line.
     */
    public String getText(){

        StringBuilder res = new StringBuilder();
        for(int i = 0; i < items.size();i++){
            if(i != 0){
              res.append("\n");
            }
            res.append(items.get(i).description).append(" ").append(items.get(i).quantity).append(" ").append(App.APP.getString(R.string.ui_items));
        }
        return res.toString();
    }

    public boolean isClose(){
        return false;
    }

    /**
     * Sums item quantities, so lines of 2 and 3 units give 5.
     */
    public int getCount(){
        int count = 0;
        for(BasketItem orderItem: items){
            count+=orderItem.quantity;
        }
        return count;
    }

    public String getDeliveryString(){
        return delivery.getAddress();
    }

    public String getFullCost(){
        // Adds count times discounted unit price for each item. The currency comes from the first
        // item, or BYN when the order has no items.
        BigDecimal bigDecimal = BigDecimal.ZERO;
        for(BasketItem orderItem: items){
            bigDecimal = bigDecimal.add(BigDecimal.valueOf(orderItem.getCount()).multiply(BigDecimal.valueOf(orderItem.getDiscPrice())));
        }
        return App.getPrice(bigDecimal.doubleValue()) + " " + ((items.size() > 0) ? (items.get(0).currency) : "BYN");
    }

    public String getStatus(){
        // Maps status codes to Russian labels; any value other than new, confirm or issued,
        // canceled included, shows the cancelled label. status must be non-null here and in
        // isCanceled and isGetted.
        if(status.equals("new")){
            return "Проверяется специалистом";
        }
        else if(status.equals("confirm")){
            return "Заказ подтвержден";
        }
        else if(status.equals("issued")){
            return "Заказ выдан";
        }
        return "Заказ отменен";
    }

    public boolean isCanceled(){
        return status.equals("canceled");
    }

    public LatLng getLatLng() {
        return delivery.getLatLng();
    }

    public boolean isGetted() {
        return status.equals("issued");
    }

    public String getDeliveryCost(){
        // Computes the same discounted total as getFullCost, then picks a delivery fee by upper
        // bounds: under 30 costs 5 BYN, under 60 costs 4, under 100 costs 3, under 130 costs 2,
        // and 130 or more is free. E.g. a total of 75 falls in the 3 BYN tier.
        BigDecimal bigDecimal = BigDecimal.ZERO;
        for(BasketItem basketItem: items){
           bigDecimal = bigDecimal.add(BigDecimal.valueOf(basketItem.getCount()).multiply(BigDecimal.valueOf(basketItem.getDiscPrice())));
       }
       double d = bigDecimal.doubleValue();
       if(d < 30){
           return App.APP.getString(R.string.ui_order_with_delivery, "за 5 BYN");
       }else if(d < 60){
           return App.APP.getString(R.string.ui_order_with_delivery, "за 4 BYN");
       }
       else if(d < 100){
           return App.APP.getString(R.string.ui_order_with_delivery, "за 3 BYN");
       }
       else if(d < 130){
           return App.APP.getString(R.string.ui_order_with_delivery, "за 2 BYN");
       }else {
           return "Заказ с бесплатной доставкой";
       }
    }
}
