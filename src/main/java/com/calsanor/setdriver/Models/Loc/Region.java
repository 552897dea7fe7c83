/*
 * A region location entry that only adds its title as its string form.
 */
package com.calsanor.setdriver.Models.Loc;

public class Region extends LocItem {

    @Override
    public String toString() {
        return title;
    }

}
