/*
 * A promo entry: a display label and its url.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.data;

public class Promo {
    public String label;
    public String url;
}
