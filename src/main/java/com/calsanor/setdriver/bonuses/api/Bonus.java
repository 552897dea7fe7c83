/*
 * Holds one bonus offer as delivered in a bonuses response: text, price, phones, locations, logo
 * images, schedule, category and any existing order, plus its purchase state. Display getters turn
 * these fields into text and resources. getAddress joins the locations, getCostString and
 * getNextBuyText pick localized plural strings, and getMapIcon picks a marker layout. setCanBuy
 * and setOrder change the purchase state locally, so later calls to canBuy, hasOrder and
 * getMapIcon reflect the change.
 */
package com.calsanor.setdriver.bonuses.api;

import android.app.Activity;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.Models.CallShower;
import com.calsanor.setdriver.Models.Image;
import com.calsanor.setdriver.Models.ImageExpansion;
import com.calsanor.setdriver.Models.Images;
import com.calsanor.setdriver.Models.Location;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.bonuses.journal.history.BonusOrder;
import com.calsanor.setdriver.bonuses.one.ScheduleDay;

import java.util.ArrayList;

public class Bonus extends ImageExpansion {
    int id;
    String title;
    String description;
    String quantity;
    ArrayList<String> phones;
    Images logo;
    ArrayList<Location> address;
    BonusCategory category;
    BonusOrder order;
    /**
     * Purchase flag kept as an int: only 1 means buyable. It defaults to 1, so a bonus without
     * this value counts as buyable.
     */
    int can_buy = 1;
    /**
     * Waiting time in seconds before the next purchase; getNextBuyText divides it by 60 twice to
     * get hours.
     */
    int next_buy = 0;

    public ArrayList<ScheduleDay> getSchedule() {
        return this.schedule;
    }
    ArrayList<ScheduleDay> schedule;

    float price;

    /**
     * Checks each level for null or emptiness, so getUrlLogoImage and getCountLogoImages, which
     * read logo.thumb without checks, are only safe to call after this returns true.
     */
    public boolean hasLogoImages(){
        if (logo == null)
            return false;
        if (logo.thumb == null)
            return false;
        return logo.thumb.size() != 0;
    }

    public ArrayList<Location> getListLocations(){
        return this.address;
    }

    /**
     * Precondition: hasLogoImages() returned true. It takes the first thumbnail's url.
     */
    public String getUrlLogoImage(){
        return logo.thumb.get(0).url;
    }
    public int getCountLogoImages(){
        return logo.thumb.size();
    }

    /**
     * Returns the origin list, not the thumbnails, and a new empty list when either level is
     * missing, so callers can iterate without a null check.
     */
    public ArrayList<Image> getLogoImages(){
        return logo != null && logo.origin != null ? logo.origin : new ArrayList<>();
    }

    public boolean canBuy(){
        return can_buy == 1;
    }

    public boolean hasOrder(){
        return  order != null;
    }

    public BonusOrder getOrder() {
        return order;
    }

    /**
     * Joins each location's address with a newline, for example "A" and "B" give "A\nB". It
     * returns an empty string when there are no locations.
     */
    public String getAddress() {
        if (address == null || address.isEmpty())
            return "";
        StringBuilder build = new StringBuilder(address.get(0).address);
        for (int i = 1; i < address.size(); i++){
            build.append("\n");
            build.append(address.get(i).address);
        }
        return build.toString();
    }

    public float getCost() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getCount() {
        return quantity;
    }

    /**
     * Stored as 1 or 0 to match the == 1 test in canBuy.
     */
    public void setCanBuy(boolean value) {
        this.can_buy = value ? 1 : 0;
    }

    public void setOrder(BonusOrder order) {
        this.order = order;
    }

    /**
     * Wraps each stored phone string in a CallShower, keeping the order. It returns an empty list
     * when phones is null.
     */
    public ArrayList<CallShower> getPhonesShower(Activity activity) {
        ArrayList<CallShower> phones = new ArrayList<>();
        if (this.phones != null)
            for (String phone : this.phones)
                phones.add(new CallShower(phone));
        return phones;
    }

    // The string resource is picked by the plural form of the hour count
    public String getNextBuyText() {
        // Integer division truncates to whole hours, for example 5400 s gives 1, which uses the
        // one_hour form with "1". Case 21 reuses the form of 1, and cases 22 to 24 reuse the form
        // of 2 to 4. Every other count, such as 5 to 20 or above 24, falls through to the
        // five_hour form.
        switch (next_buy / 60 / 60){
            case 0:
                // Under an hour, minutes are rounded up to 15, 30 or one hour: 1200 s is 20 min,
                // which is above 15, so it shows "30". Exactly 30 min also shows "30", because the
                // comparison is strict.
                if (next_buy / 60 > 30)
                    return App.APP.getResources()
                            .getString(R.string.button_next_buy_one_hour, "1");
                else if (next_buy / 60 > 15)
                    return App.APP.getResources()
                            .getString(R.string.button_next_buy_min, "30");
                else
                    return App.APP.getResources()
                            .getString(R.string.button_next_buy_min, "15");
            case 1:
            case 21:
                return App.APP.getResources()
                        .getString(R.string.button_next_buy_one_hour, "" + next_buy / 60 / 60);
            case 2:
            case 3:
            case 4:
            case 22:
            case 23:
            case 24:
                return App.APP.getResources()
                        .getString(R.string.button_next_buy_two_hour, "" + next_buy / 60 / 60);

        }

        return  App.APP.getResources()
                .getString(R.string.button_next_buy_five_hour, "" + next_buy / 60 / 60);
    }

    public ArrayList<String> getPhones() {
        return phones;
    }

    /**
     * An existing order wins and gives the green icon whatever can_buy is. Otherwise the plain
     * icon is used when buyable and the red one when not.
     */
    public int getMapIcon() {
        if (hasOrder())
            return R.layout.el_map_icon_green;
        else
            return canBuy() ? R.layout.el_map_icon : R.layout.el_map_icon_red;
    }

    // The string resource is picked by the plural form of the rounded cost
    public String getCostString(){
        // From 20 up only the last digit picks the form, so 21 and 31 match 1, unless the last two
        // digits are 11 to 19 (112), which keep the third form; below 20 and for those the whole
        // rounded value is compared.
        if (Math.round(getCost()) >= 20 && Math.round(getCost()) % 100 / 10 != 1){

            // For example, a cost of 21 rounds to 21, the last digit is 1, so ui_by_bonuses_1 is
            // used, while 25 falls through to ui_by_bonuses_5. The inserted text is the unrounded
            // float, so it reads "21.0".
            switch (Math.round(getCost()) % 10){
                case 1:
                    return App.APP.getResources()
                            .getString(R.string.ui_by_bonuses_1, "" + getCost());
                case 2:
                case 3:
                case 4:
                    return App.APP.getResources()
                            .getString(R.string.ui_by_bonuses_2, "" + getCost());
            }

        }else {

            // Below 20 and for the teens: 1 uses the first form, 2 to 4 use the second, and 0, 5
            // to 19 and 112 fall through to ui_by_bonuses_5.
            switch (Math.round(getCost())){
                case 1:
                    return App.APP.getResources()
                            .getString(R.string.ui_by_bonuses_1, "" + getCost());
                case 2:
                case 3:
                case 4:
                    return App.APP.getResources()
                            .getString(R.string.ui_by_bonuses_2, "" + getCost());
            }
        }

        return App.APP.getResources()
                .getString(R.string.ui_by_bonuses_5, "" + getCost());
    }

    /**
     * Inserts the plural cost text, lowercased, into the buy button string.
     */
    public String getBuyCostString() {
        return App.APP.getResources()
                .getString(R.string.button_buy_, getCostString().toLowerCase());
    }
}
