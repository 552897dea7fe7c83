package com.calsanor.setdriver.CreateOrder.fragments.shopping.data;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters.AttrOrder;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * A catalogue part as the server sends it: what it is (brand, article, description, attributes,
 * image, promo). Subclasses say how many there are and at what price: BasketItem is a basket line
 * with one price pair, OrderItemPriceable a part offered at several prices.
 */
public abstract class OrderItem {

    public int id;
    public String title;
    public String description;
    public String brand;
    public String article;
    public String image;
    /**
     * Null when the part has no promotion.
     */
    public Promo promo;
    /**
     * getResAttr still copes with this being set to null.
     */
    public ArrayList<AttrOrder> attributes = new ArrayList<>();

    public String getBrand() {
        return brand;
    }

    public String getArticle() {
        return article;
    }

    /**
     * One "name: value" line per attribute, e.g. "Ось: передняя"; empty without attributes.
     */
    public String getResAttr() {
        StringBuilder res = new StringBuilder();
        if (attributes != null) {
            for (AttrOrder attr : attributes) {
                // Newlines go only between lines, so there is none at the end.
                if (res.length() > 0) {
                    res.append("\n");
                }
                res.append(attr.getLine());
            }
        }
        return res.toString();
    }

    public abstract int getCount();

    /**
     * Undiscounted unit price; 0 where the subclass has no single price.
     */
    public double getPrice() {
        // With 0, the full price and both cost lines come out as 0.
        return 0;
    }

    public double getDiscPrice() {
        // Unless a subclass overrides it, the discounted price is the undiscounted one.
        return getPrice();
    }

    /**
     * The price the item is sold at, used to compare items.
     */
    public Double getPriceF() {
        return getDiscPrice();
    }

    public BigDecimal getFullPrice() {
        // BigDecimal.valueOf(double) takes the double's decimal form, so 3 × 0.1 gives 0.3, not
        // 0.30000000000000004.
        return BigDecimal.valueOf(getCount()).multiply(BigDecimal.valueOf(getPrice()));
    }

    public BigDecimal getDiscFullPrice() {
        return BigDecimal.valueOf(getCount()).multiply(BigDecimal.valueOf(getDiscPrice()));
    }

    public String getPriceLine() {
        return App.getPrice(getPrice());
    }

    public String getDiscPriceLine() {
        return App.getPrice(getDiscPrice());
    }

    public String getOrderPriceLine() {
        return getDiscPriceLine();
    }

    public String getCostLine() {
        // Back to double only to format the amount.
        return App.getPrice(getFullPrice().doubleValue());
    }

    public String getDiscCostLine() {
        return App.getPrice(getDiscFullPrice().doubleValue());
    }

    public boolean has() {
        // Only a positive count counts as present.
        return getCount() > 0;
    }

    public int getProviderId() {
        return 0;
    }

    public String categoryTitle() {
        return "";
    }

    public String getCountStock() {
        return "";
    }
}
