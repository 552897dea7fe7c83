package com.calsanor.setdriver.Models;

/**
 * Pairs a numeric id with a title. toString returns the title, so list displays show it;
 * CarProfileOLD.setCars takes its id and title.
 */
public class IdTitle {
    int id;
    String title;

    public String toString() {
        return title;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

}
