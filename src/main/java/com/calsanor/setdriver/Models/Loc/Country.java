/*
 * A country location entry keyed by its country code rather than a number; the constructor sets
 * only the code and title, leaving the inherited int id at 0.
 */
package com.calsanor.setdriver.Models.Loc;

public class Country extends LocItem {

    String country_code;
    String currency_code;

    public Country() {

    }

    public Country(String code, String country) {
        this.country_code = code;
        this.title = country;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * Callers that use getId get the code string here, while getIntId still returns the inherited
     * int.
     */
    @Override
    public String getId() {
        return getCountry_code();
    }
}
