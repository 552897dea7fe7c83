package com.calsanor.setdriver.Models;

/**
 * Holds paging data for a list response. Both page numbers default to 0.
 */
public class Paginator {
    int total;
    int total_pages = 0;
    int current_page = 0;
    int per_page;

    public int getTotal() {
        return total;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public int getPer_page() {
        return per_page;
    }

    public boolean hasNext() {
        // With 2 of 5 pages loaded it returns true; at 5 of 5 it returns false. With the defaults,
        // 0 and 0, it also returns false.
        return current_page < total_pages;
    }

}
