/*
 * Serializable holder for one city's delivery settings. It has three text fields, four Double
 * values for the delivery variants and an int array of days for each of the today, tomorrow and
 * fast variants.
 */
package com.calsanor.setdriver.PaaymentDelivery.common;

import java.io.Serializable;

public class DeliveryInfo implements Serializable {

    int id;
    public DeliveryCity city;
    public String delivery_terms;
    public String delivery_map;
    public String delivery_pickup;

    /**
     * These are boxed Double fields, so any of them can be null when no value is set, unlike a
     * primitive double, which defaults to 0.
     */
    public Double delivery;
    public Double delivery_today;
    public Double delivery_fast;
    public Double delivery_tomorrow;



    public int[] delivery_today_days;
    public int[] delivery_tomorrow_days;
    public int[] delivery_fast_days;


}
