/*
 * Serializable base for location entries, holding a title and an int id; getId renders the id as
 * decimal text, so 42 becomes "42".
 */
package com.calsanor.setdriver.Models.Loc;

import java.io.Serializable;

public class LocItem implements Serializable {

    String title;

    public String getId() {
        return "" + id;
    }

    public int getIntId() {
        return id;
    }

    int id;

    public LocItem() {

    }

    public String getTitle() {
        return title;
    }
}
