/*
 * Reply holding a list of brands as IdTitle entries, initialised empty, plus a single brand field.
 */
package com.calsanor.setdriver.Retrofit.Response;

import com.calsanor.setdriver.Models.IdTitle;

import java.util.ArrayList;

public class BrandsResponse extends BaseResponse {
    IdTitle brand;
    public ArrayList<IdTitle> brands = new ArrayList<>();
}
