/*
 * A basket line for a shop order: it holds the chosen quantity, the discounted unit price in price
 * and the undiscounted unit price through price_loan, and turns them into the OrderItem price,
 * cost and stock values the shop screens read. Totals are computed with BigDecimal as count times
 * a unit price. Each text line joins a localized label, the value formatted by App.getPrice and
 * the currency code.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.data;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters.PriceOrder;
import com.calsanor.setdriver.Models.ShopAnswer;
import com.calsanor.setdriver.R;

import java.math.BigDecimal;

public class BasketItem extends OrderItem {


    public CategoryShopItem category;
    public ShopAnswer provider;
    public String currency;
    public int quantity;
    /**
     * Discounted unit price, read by getDiscPrice and getDiscFullPrice.
     */
    public double price;//discPrice
    /**
     * Source of the undiscounted unit price; getPrice, getPriceLine, getCostLine and getFullPrice
     * dereference it, so it must be set before they are called.
     */
    public PriceOrder price_loan = null;
    public int car_profile_id;

    /**
     * Zero means not in stock for has(); any other value counts as in stock.
     */
    public int in_stock = 0;//наличие
    /**
     * Stock count shown by getCountStock; zero or below yields the out-of-stock label.
     */
    public int quantity_stock = 999;//кол-во на складе

    @Override
    public int getCount() {
        return quantity;
    }

    @Override
    public double getDiscPrice() {
        return price;
    }

    @Override
    public double getPrice() {
        return price_loan.price;
    }

    @Override
    public String getPriceLine() {
        return App.APP.getString(R.string.ui_cost_without_disc) + " " + App.getPrice(price_loan.price) +" "+ currency;
    }

    @Override
    public String getOrderPriceLine() {
        return App.APP.getString(R.string.ui_cost) + " " + App.getPrice(price) +" "+ currency;
    }

    @Override
    public String getDiscPriceLine() {
        return App.APP.getString(R.string.ui_cost_with_disc) + " " + App.getPrice(getDiscPrice()) +" "+ currency;
    }

    @Override
    public String getCostLine() {
        return App.APP.getString(R.string.ui_price_without_disc) + " " + App.getPrice(getFullPrice().doubleValue()) +" "+ currency;
    }

    @Override
    public String getDiscCostLine() {
        return App.APP.getString(R.string.ui_price_with_disc) + " " + App.getPrice(getDiscFullPrice().doubleValue()) + " " + currency;
    }

    @Override
    public BigDecimal getFullPrice() {
        // Count times the undiscounted unit price, e.g. 3 items at 12.5 give 37.5.
        return BigDecimal.valueOf(getCount()).multiply(BigDecimal.valueOf(price_loan.price));
    }

    @Override
    public BigDecimal getDiscFullPrice() {
        return BigDecimal.valueOf(getCount()).multiply(BigDecimal.valueOf(getDiscPrice()));
    }

    @Override
    public boolean has() {
        return in_stock != 0;
    }

    @Override
    public int getProviderId() {
        // An order line without a provider reports id 0.
        return provider == null ? 0 : provider.getId();
    }

    @Override
    public String categoryTitle() {
        return category == null ? "Без категории" : category.title;
    }

    @Override
    public String getCountStock() {
        return quantity_stock > 0 ? "В наличии " + quantity_stock + " шт." : "Нет в наличии";
    }
}
