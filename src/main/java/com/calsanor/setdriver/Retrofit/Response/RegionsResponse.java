/*
 * Reply listing regions; the getter returns the stored list itself, initialised empty.
 */
package com.calsanor.setdriver.Retrofit.Response;

import com.calsanor.setdriver.Models.Loc.Region;

import java.util.ArrayList;

public class RegionsResponse extends BaseResponse {
    ArrayList<Region> regions = new ArrayList<>();

    public ArrayList<Region> getRegions() {
        return this.regions;
    }
}
