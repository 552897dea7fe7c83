package com.calsanor.setdriver.Models;

/**
 * Holds the support counter, defaulting to 0 until set.
 */
public class Counter {
    int support = 0;

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

}
