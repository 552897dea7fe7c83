/*
 * Reply to a car profile search; isFinded reports whether any profile came back, and getCar
 * returns the first, so call it only after isFinded returns true.
 */
package com.calsanor.setdriver.Retrofit.Response;

import com.calsanor.setdriver.Models.Profile.CarProfile;

import java.util.ArrayList;

public class SearchProfileResponse extends BaseResponse {
    ArrayList<CarProfile> car_profiles;

    public boolean isFinded() {
        return this.car_profiles != null && !this.car_profiles.isEmpty();
    }

    public CarProfile getCar() {
        return this.car_profiles.get(0);
    }
}
