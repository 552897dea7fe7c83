/*
 * Builds display text for a promotion: its title in quotes, then optional start and end dates.
 */
package com.calsanor.setdriver.Models;

import android.content.Context;

import com.calsanor.setdriver.R;

import java.io.Serializable;

public class PromoDetail implements Serializable {
    int id;
    String title;
    String start_at;
    String end_at;

    public String getString(Context context) {
        // Each date part is added only when its text is non-null and non-empty, so with neither
        // date the result is just the quoted title.
        String out = "\"" + title + "\"";
        if (start_at != null && !start_at.isEmpty())
            out += String.format(context.getString(R.string.ui_promo_from), start_at);
        if (end_at != null && !end_at.isEmpty())
            out += String.format(context.getString(R.string.ui_promo_to) , end_at);
        return out;
    }
}
