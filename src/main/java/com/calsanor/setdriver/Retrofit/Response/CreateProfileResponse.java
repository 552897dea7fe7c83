/*
 * Reply to creating a car profile; getCar returns the car_profile field as received.
 */
package com.calsanor.setdriver.Retrofit.Response;

import com.calsanor.setdriver.Models.Profile.CarProfile;

public class CreateProfileResponse extends BaseResponse {
    CarProfile car_profile;

    public CarProfile getCar() {
        return this.car_profile;
    }
}
