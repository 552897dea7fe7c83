/*
 * An order item offered at several prices, with one PriceOrder per offer, rendered as price ranges
 * or as the lowest price. Each PriceOrder carries a discounted price and an undiscounted
 * price_loan.price. The line methods collect one of the two over all offers, sort ascending, and
 * print either min ... max or "от" min, taking the currency from the first offer. An empty list
 * yields only the label or an empty string.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.data;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters.PriceOrder;
import com.calsanor.setdriver.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

public class OrderItemPriceable extends OrderItem{

    public boolean showFull = false;

    /**
     * Must be non-null; every method here iterates or indexes it.
     */
    public ArrayList<PriceOrder> prices;

    public String getPriceLine(){

        StringBuilder res = new StringBuilder(App.APP.getString(R.string.ui_cost_without_disc));

        // One offer prints its single price, and two or more print the sorted range, e.g. 14.5 and
        // 10.0 give "10.0 ... 14.5". Doubles are appended with their plain toString, not with
        // App.getPrice.
        if(prices.size() == 1){
            res.append(" ").append(prices.get(0).price_loan.price).append(" ").append(prices.get(0).currency);
        }else{
            if(prices.size() > 1){
                ArrayList<Double> pr = new ArrayList<>();
                for(PriceOrder priceOrder: prices){
                    pr.add(priceOrder.price_loan.price);
                }
                Collections.sort(pr);
                res.append(" ").append(pr.get(0)).append(" ... ").append(pr.get(pr.size() - 1)).append(" ").append(prices.get(0).currency);
            }
        }
        return res.toString();
    }

    public String getOnlyPriceLine(){

        StringBuilder res = new StringBuilder("");

        if(prices.size() == 1){
            res.append(prices.get(0).price_loan.price).append(" ").append(prices.get(0).currency);
        }else{
            if(prices.size() > 1){
                ArrayList<Double> pr = new ArrayList<>();
                for(PriceOrder priceOrder: prices){
                    pr.add(priceOrder.price_loan.price);
                }
                Collections.sort(pr);
                // With several offers only the lowest is shown, prefixed with "от" (Russian for
                // "from"), e.g. "от 10.0" followed by the currency.
                res.append("от ").append(pr.get(0)).append(" ").append(prices.get(0).currency);
            }
        }
        return res.toString();
    }

    public String getDiscPriceLine(){
        StringBuilder res = new StringBuilder(App.APP.getString(R.string.ui_cost_with_disc));
        // Same rules as getPriceLine, but over the discounted price of each offer.
        if(prices.size() == 1){
            res.append(" ").append(prices.get(0).price).append(" ").append(prices.get(0).currency);
        }else{
            if(prices.size() > 1){
                ArrayList<Double> pr = new ArrayList<>();
                for(PriceOrder priceOrder: prices){
                    pr.add(priceOrder.price);
                }
                Collections.sort(pr);
                res.append(" ").append(pr.get(0)).append(" ... ").append(pr.get(pr.size() - 1)).append(" ").append(prices.get(0).currency);
            }
        }
        return res.toString();
    }

    public String getDiscOnlyPriceLine(){

        StringBuilder res = new StringBuilder("");

        if(prices.size() == 1){
            res.append(prices.get(0).price).append(" ").append(prices.get(0).currency);
        }else{
            if(prices.size() > 1){
                ArrayList<Double> pr = new ArrayList<>();
                for(PriceOrder priceOrder: prices){
                    pr.add(priceOrder.price);
                }
                Collections.sort(pr);
                res.append("от ").append(pr.get(0)).append(" ").append(prices.get(0).currency);
            }
        }
        return res.toString();
    }

    @Override
    public Double getPriceF() {
        // Starting at Double.MAX_VALUE lets the first offer replace it; with no offers that value
        // is returned unchanged.
        double price = Double.MAX_VALUE;
        for(PriceOrder priceOrder: prices){
            if(price > priceOrder.price){
                price = priceOrder.price;
            }
        }
        return price;
    }

    @Override
    public int getCount() {
        // Counts offers, not units.
        return prices.size();
    }

    /**
     * Shows the saving as the lowest undiscounted price minus the lowest discounted price, e.g.
     * 15.00 - 12.5 = 2.5, formatted with App.getPrice and the first offer's currency. The two
     * minimums are taken separately, so they may come from different offers.
     */
    public String getDelta(){

        ArrayList<Double> pr = new ArrayList<>();
        for(PriceOrder priceOrder: prices){
            pr.add(priceOrder.price);
        }
        Collections.sort(pr);

        ArrayList<Double> prF = new ArrayList<>();
        for(PriceOrder priceOrder: prices){
            prF.add(priceOrder.price_loan.price);
        }
        Collections.sort(prF);

        return App.getPrice(BigDecimal.valueOf(prF.get(0)).setScale(2).subtract(BigDecimal.valueOf(pr.get(0))).doubleValue())+" "+prices.get(0).currency;
    }
}
