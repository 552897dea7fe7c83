/*
 * A serializable car description; CarProfile, in the same package, reads these package-private
 * fields directly.
 */
package com.calsanor.setdriver.Models.Profile;

import java.io.Serializable;

public class Car implements Serializable{
    int id;
    int brand_id;
    String title;
    String brand_title;
    public String full_title;
    String type;

    /**
     * car - 1
     * truck - 2
     * moto - 3
     */
}
