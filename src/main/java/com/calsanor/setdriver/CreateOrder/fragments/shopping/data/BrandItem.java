/*
 * Holds one brand's price entry: a ready-made label, a numeric price and a promo flag where only 1
 * counts as promo.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.data;

public class BrandItem{

    public String brand;
    String currency;
    double price;
    String label;
    int promo = 0;

    public String getPriceFull(){
        return label;
    }

    public Double getPriceF(){
        return price;
    }

    public boolean isPromo(){
        return promo == 1;
    }
}
