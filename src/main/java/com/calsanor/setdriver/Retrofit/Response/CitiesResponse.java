/*
 * Reply listing cities; the getter returns the stored list itself, initialised empty.
 */
package com.calsanor.setdriver.Retrofit.Response;

import com.calsanor.setdriver.Models.Loc.City;

import java.util.ArrayList;

public class CitiesResponse extends BaseResponse {
    ArrayList<City> cities = new ArrayList<>();

    public ArrayList<City> getCities() {
        return this.cities;
    }
}
