/*
 * A car modification; a new instance starts with id -1 and an empty, non-null title.
 */
package com.calsanor.setdriver.Models.Profile;

import java.io.Serializable;

public class CarMod implements Serializable {
    public int id;
    public String title;

    public CarMod() {
        id = -1;
        title = "";
    }


}
