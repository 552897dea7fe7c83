/*
 * API response body whose data list becomes the list of back items that BackManager keeps.
 */
package com.calsanor.setdriver.Orders.common;

import com.calsanor.setdriver.Retrofit.Response.BaseResponse;

import java.util.ArrayList;

public class BackResponse extends BaseResponse {
    ArrayList<BackItem> data = new ArrayList<>();
}
