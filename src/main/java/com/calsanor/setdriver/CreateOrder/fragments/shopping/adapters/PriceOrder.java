/*
 * Describes one supplier offer: its price, stock quantity, currency, an optional loan price, and
 * the shop that makes the offer. It also holds a transient count of how many units the user plans
 * to buy. The getters turn these into display strings and fall back to empty text, null or zero
 * when no shop is set.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters;

import com.calsanor.setdriver.Models.ShopAnswer;

public class PriceOrder {

  public double price;
  public int quantity;
  public PriceOrder price_loan;
  public String description;
  public String currency;
  public ShopAnswer shop;
  /**
   * Java serialization skips this field because it is transient. ShopOrdersAdapter clamps it to
   * the stock left after what is already in the cart.
   */
  public transient int buy;

  public PriceOrder() {
    quantity = 1;
    buy = 1;
    price_loan = null;
  }

  public String getCount(int inCart) {
    if (quantity > 0)
      if (inCart > 0)
        return "В наличии " + quantity + " шт.\nВ корзине " + inCart + " шт.";
      else
        return "В наличии " + quantity + " шт.";
    else
      return "Нет в наличии";
  }

  public String getPriceString() {
    // When a loan price is present, its price and currency replace this offer's own.
    // getDiscPriceString always shows the offer's own price.
    if (price_loan != null)
      return price_loan.price + " " + price_loan.currency;
    return price + " " + currency;
  }

  public String getDiscPriceString() {
    return price + " " + currency;
  }


  public String getTitle() {
    if (shop == null)
      return "";
    return shop.getTitle();
  }

  public String getLocation() {
    if (shop == null)
      return "";
    return shop.getAddress();
  }

  public String getLogo() {
    return shop == null ? null : shop.getLogo();
  }

  public int getId() {
    return shop == null ? 0 : shop.getId();
  }

  public String getDescription() {
    return description;
  }
}
