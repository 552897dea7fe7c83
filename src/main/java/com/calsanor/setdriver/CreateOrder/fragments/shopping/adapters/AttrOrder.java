/*
 * Holds one named attribute of an order item and formats it as a "name: value" line.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters;

public class AttrOrder {
  String name;
  String shortName;
  String unit;
  String value;

  public String getLine() {
    return name + ": " + value;
  }
}
