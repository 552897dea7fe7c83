/*
 * Maps an amenity or card code to a drawable for display, and carries its title.
 */
package com.calsanor.setdriver.Models;

import com.calsanor.setdriver.R;

import java.io.Serializable;

public class CodeTitleItem implements Serializable {
    String code;
    String title;

    public int getResource() {
        // Matching is exact and case-sensitive. A null code throws NullPointerException, since a
        // switch on a null String does.
        switch (code) {
            case "free_wi-fi":
                return R.drawable.ic_wifi;
            case "coffee":
                return R.drawable.ic_cup;
            case "parking_visitors":
                return R.drawable.ic_parking;
            case "waiting_room":
                return R.drawable.ic_sofa;
            case "tv":
                return R.drawable.ic_television;
            case "payment_credit_card":
                return R.drawable.ic_credit_card;
            case "car_wash":
                return R.drawable.ic_car_wash;
            case "purchase_card":
                return R.drawable.pokupok;
            case "smart_card":
                return R.drawable.smart;
            case "skulls_card":
                return R.drawable.cherepaha;
            case "magnit_card":
                return R.drawable.magnit;
            case "halva_card":
                return R.drawable.halva;
        }
        // Any code not listed, such as an empty string, gets this drawable.
        return R.drawable.ic_close_red;
    }

    public String getTitle() {
        return title;
    }
}
