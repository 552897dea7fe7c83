package com.calsanor.setdriver.Retrofit.Response;

import com.calsanor.setdriver.Models.Profile.CarProfile;

import java.util.ArrayList;

/**
 * Answer of the VIN decoder: profile is filled when the VIN names one car; when it names several,
 * data lists them and the user picks one by its id.
 */
public class VinInfoResponse extends BaseResponse {
    public CarProfile profile;
    /**
     * Starts empty, so getArrayData gives an empty array when the answer has no data field.
     */
    public ArrayList<VinVariant> data = new ArrayList<>();

    /**
     * The titles of data, in the same order, for a list dialog.
     */
    public String[] getArrayData() {
        // A chosen index points to the variant at the same index in data, whose id is the one
        // used.
        String[] titles = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            titles[i] = data.get(i).getTitle();
        }
        return titles;
    }

    public static class VinVariant {
        String id;
        String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
