/*
 * Serializable city entry: the id defaults to -1, the title to an empty string, and it has an
 * optional Location.
 */
package com.calsanor.setdriver.PaaymentDelivery.common;

import com.calsanor.setdriver.Models.Location;

import java.io.Serializable;

public class DeliveryCity implements Serializable {
   public int id = -1;
   public String title = "";
   public Location location;

}
