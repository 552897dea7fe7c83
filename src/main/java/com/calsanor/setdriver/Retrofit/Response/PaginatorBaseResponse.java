/*
 * Base for paged replies, adding a Paginator read from the reply and a getter that never returns
 * null.
 */
package com.calsanor.setdriver.Retrofit.Response;

import com.google.gson.annotations.SerializedName;
import com.calsanor.setdriver.Models.Paginator;

public class PaginatorBaseResponse extends BaseResponse {
    /**
     * Gson fills this field from either a "paginator" or a "meta" key.
     */
    @SerializedName(alternate={"meta"}, value="paginator")
    Paginator paginator;

    public Paginator getPaginator() {
        // A missing paginator yields a fresh default Paginator on each call, not a stored one.
        return this.paginator == null ? new Paginator() : this.paginator;
    }
}
