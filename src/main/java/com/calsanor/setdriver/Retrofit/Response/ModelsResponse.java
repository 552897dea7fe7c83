/*
 * Reply holding a list of models as IdTitle entries, initialised empty, plus a single brand field.
 */
package com.calsanor.setdriver.Retrofit.Response;

import com.calsanor.setdriver.Models.IdTitle;

import java.util.ArrayList;

public class ModelsResponse extends BaseResponse {
    IdTitle brand;
    public ArrayList<IdTitle> models = new ArrayList<>();
}
