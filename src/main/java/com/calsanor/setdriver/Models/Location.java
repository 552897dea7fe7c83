package com.calsanor.setdriver.Models;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * Holds a geocoded place with coordinates kept as text, plus address parts. getLatLng turns the
 * text into a map point.
 */
public class Location implements Serializable {

    public String latitude, longitude;
    public String city;
    public String address;

    public String region;
    public String region_code;

    public String country;
    public String country_code;

    public String street_name;
    public String street_number;

    public String city_district;
    public String zipcode;

    public LatLng getLatLng() {
        // Returns null for missing or empty coordinates instead of building a point.
        if (latitude == null) return null;
        if (latitude.isEmpty()) return null;

        if (longitude == null) return null;
        if (longitude.isEmpty()) return null;

        try {
            // Unparsable text such as "abc" is caught and logged, and the method returns null.
            return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
