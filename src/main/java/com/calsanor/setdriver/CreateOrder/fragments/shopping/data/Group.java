/*
 * Bundles priceable parts under an attribute and a group string, both empty by default.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.data;

import java.util.ArrayList;

public class Group {
    public String attribute = "";
    public String group = "";
    public ArrayList<OrderItemPriceable> parts = new ArrayList<>();
}
