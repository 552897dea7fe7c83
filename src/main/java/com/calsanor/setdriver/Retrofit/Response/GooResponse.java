/*
 * Reply carrying a list of address objects in results, initialised empty and read directly.
 */
package com.calsanor.setdriver.Retrofit.Response;

import com.calsanor.setdriver.Models.Goo.AddressObject;

import java.util.ArrayList;

public class GooResponse extends BaseResponse {
    public ArrayList<AddressObject> results = new ArrayList<>();
}
