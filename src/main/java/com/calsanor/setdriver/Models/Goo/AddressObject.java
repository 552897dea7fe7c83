package com.calsanor.setdriver.Models.Goo;

/**
 * Модель получения данных от Гугла http://maps.googleapis.com
 */

public class AddressObject {

    /**
     * Only the formatted address string is read from the response.
     */
    public String formatted_address;

    public AddressObject() {

    }

}
