package com.calsanor.setdriver.Utils.ui.facets;

import java.util.Objects;

/**
 * One choice of a facet filter: the title shown, the value sent back to the server, how many
 * positions have it and whether any of them is on promotion (1).
 */
public class FacetsItem {
    public String title;
    public String value;
    public int count;
    /**
     * Stays 0 unless the server marks a position as promoted.
     */
    public int promo = 0;

    /**
     * Equal by value only, so a choice stays selected when the server sends a fresh list whose
     * counts changed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(value, ((FacetsItem) o).value);
    }

    @Override
    public int hashCode() {
        // Hashed by value alone to match equals; a null value hashes to 0.
        return Objects.hashCode(value);
    }
}
