/*
 * Menu row model with two kinds: a category header built from a title alone, whose id stays -1,
 * and an entry with an id, a resId and a title. It can also carry an optional extra string value.
 */
package com.calsanor.setdriver.MenuScreen;

public class LeftMenuItem {

    private int id = -1;

    private int title;
    private int resId;

    private String additionalValue;
    private boolean isCategory = false;

    public LeftMenuItem(int title) {
        this.title = title;
        isCategory = true;
    }


    public LeftMenuItem(int id, int resId, int title) {
        this.id = id;
        this.resId = resId;
        this.title = title;
    }

    public void setAdditionalValue(String additionalValue) {
        this.additionalValue = additionalValue;
    }

    public int getId() {
        return id;
    }

    public int getTitle() {
        return title;
    }

    public int getResId() {
        return resId;
    }

    /**
     * True only for a non-null, non-empty extra value, so an empty string counts as none.
     */
    public boolean hasAdditionalValue() {
        return additionalValue != null && !additionalValue.isEmpty();
    }

    public String getAdditionalValue() {
        return additionalValue;
    }

    public boolean isCategory() {
        return isCategory;
    }
}
