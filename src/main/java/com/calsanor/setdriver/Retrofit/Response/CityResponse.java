/*
 * Reply for a city lookup: getCity returns the city only when exists is true and null otherwise,
 * so the flag wins over any city data sent.
 */
package com.calsanor.setdriver.Retrofit.Response;

import com.calsanor.setdriver.Models.Loc.City;
import com.calsanor.setdriver.Models.Location;

public class CityResponse extends BaseResponse {
    City city;
    public boolean exists = false;
    Location location;

    public City getCity() {
        if (this.exists) {
            return this.city;
        }
        return null;
    }
}
