/*
 * Plain data holder for the order that a back item refers to.
 */
package com.calsanor.setdriver.Orders.common;

public class BackOrder {
    public int id, car_profile_id;
    public String number;
    String status;
}
