package com.calsanor.setdriver.Models.Goo;

/**
 * One row of a spinner's choice list: the text shown and its position in the original list.
 */
public class SpinnerItem {

    private String name;
    private int id;

    /**
     * Both values are set only here; the class has no setters.
     */
    public SpinnerItem(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

}
