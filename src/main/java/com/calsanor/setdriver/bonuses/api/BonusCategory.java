/*
 * Pairs a category key with its display title, and is Serializable so instances can be written
 * with Java serialization.
 */
package com.calsanor.setdriver.bonuses.api;

import java.io.Serializable;

public class BonusCategory implements Serializable {
    String key;
    String title;

    /**
     * Leaves both key and title null.
     */
    public BonusCategory() {

    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public BonusCategory(String key, String title) {
        this.key = key;
        this.title = title;
    }
}
