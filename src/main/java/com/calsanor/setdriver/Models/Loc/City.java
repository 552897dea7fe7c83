/*
 * A city location entry: besides the inherited title and numeric id, it holds region and country
 * references, which this class only exposes through getters.
 */
package com.calsanor.setdriver.Models.Loc;

public class City extends LocItem {

    Region region;
    Country country;

    public City() {

    }

    public City(int woeid, String city) {
        this.id = woeid;
        this.title = city;
    }

    public Region getRegion() {
        return region;
    }

    public Country getCountry() {
        return country;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * Splits at the first "|": "42|Springfield" gives id 42 and title "Springfield". The title is
     * assigned before parseInt runs, so a non-numeric prefix throws after the title has already
     * changed; a string with no "|" throws at the first substring.
     */
    public void parse(String str) {
        String num = str.substring(0, str.indexOf("|"));
        this.title = str.substring(str.indexOf("|") + 1);

        id = Integer.parseInt(num);
    }
}
