/*
 * Stores a car profile as an ORMLite row keyed by id, together with the photo URLs and a phone
 * number. The setters for race, engine and power parse user text and fall back to 0 on bad input.
 * setMark must come before setCars(IdTitle), because the combined title is built from the stored
 * mark. Images is not a column: updatePhoto copies its first small and origin URLs into the
 * persisted photo fields that hasImage reads.
 */
package com.calsanor.setdriver.Models;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calsanor.setdriver.R;

import java.io.Serializable;

@DatabaseTable(tableName = "car_profile_table")
public class CarProfileOLD implements Serializable {

    /**
     * Primary key supplied by the caller through setId, not generated.
     */
    @DatabaseField(id = true)
    int id;

    @DatabaseField
    int ttype;

    @DatabaseField
    String mark;

    @DatabaseField
    int carMarkId;

    @DatabaseField
    String car_id;

    @DatabaseField
    int year;

    @DatabaseField
    int fuel;

    @DatabaseField
    int box;

    @DatabaseField
    String vin;

    @DatabaseField
    int engine = 0;

    @DatabaseField
    int transmission;

    @DatabaseField
    int power = 0;

    @DatabaseField
    String car_title;

    @DatabaseField
    String date;

    @DatabaseField
    int race = 0;

    @DatabaseField
    String photo;

    @DatabaseField
    String smallPhoto;

    @DatabaseField
    String bigPhoto;

    @DatabaseField
    String model;

    @DatabaseField
    String phone = "";

    /**
     * Not annotated, so it is not stored in the table; only the URLs that updatePhoto copies out
     * of it are kept.
     */
    Images images;

    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    public String getVinText(Context context) {
        return String.format(context.getString(R.string.ui_get_vin), vin);
    }

    public String getPhoneText(Context context) {
        // Shows the ui_no_phone text instead when the phone is null or empty.
        return String.format(context.getString(R.string.ui_get_phone), phone == null || phone.isEmpty() ? context.getString(R.string.ui_no_phone) : phone);
    }

    public String getName() {
        return car_title;
    }

    public String getVin() {
        return vin;
    }

    public void setType(int t) {
        ttype = t;
    }

    public int getTtype() {
        return ttype;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark, int id) {
        this.mark = mark;
        carMarkId = id;
    }

    public void setYear(int y) {
        year = y;
    }

    public void setFuel(int f) {
        fuel = f;
    }

    public void setBox(int b) {
        box = b;
    }

    public void setTran(int t) {
        transmission = t;
    }

    public void setVin(String s) {
        vin = s;
    }

    public void setRace(String s) {
        try {
            // The "0" prefix turns empty input into "0", so it gives 0, and "12" becomes "012",
            // which is 12. Null becomes "0null" and a sign becomes "0-5"; both throw and give 0.
            race = Integer.parseInt("0" + s);
        } catch (Exception e) {
            race = 0;
        }
    }

    public void setEngine(String s) {
        try {
            // Parses as float and rounds, so "1.6" becomes "01.6" and then 2. Empty input gives 0,
            // and unparsable text is caught and also gives 0.
            engine = Math.round(Float.parseFloat("0" + s));
        } catch (Exception e) {
            engine = 0;
        }
    }

    public void setPower(String s) {
        try {
            power = Integer.parseInt("0" + s);
        } catch (Exception e) {
            power = 0;
        }
    }

    public void setCars(IdTitle idTitle) {
        car_id = "" + idTitle.id;
        model = idTitle.getTitle();
        // Joins with the current mark, so without a prior setMark the title starts with "null".
        car_title = mark + " " + model;
    }

    /**
     * Copies only the car id, model and title from another profile; the mark and the other fields
     * stay unchanged.
     */
    public void setCars(CarProfileOLD item) {
        car_id = item.car_id;
        model = item.model;
        car_title = item.car_title;
    }

    public String getCarId() {
        return car_id;
    }

    public int getYear() {
        return year;
    }

    public int getFuel() {
        return fuel;
    }

    public int getBox() {
        return box;
    }

    public int getPower() {
        return power;
    }

    public String getCarPhoto() {
        return photo;
    }

    public int getEngine() {
        return engine;
    }

    public int getTran() {
        return transmission;
    }

    public int getRace() {
        return race;
    }

    public String getPhone() {
        return phone;
    }

    public String getFuelS() {
        // Returns the number as text only when it is at least 1, otherwise an empty string.
        if (fuel >= 1) return "" + fuel;
        return "";
    }

    public String getBoxS() {
        // Returns the number as text only when it is at least 9, otherwise an empty string.
        if (box >= 9) return "" + box;
        return "";
    }

    public String getTranS() {
        // Returns the number as text only when it is at least 5, otherwise an empty string.
        if (transmission >= 5) return "" + transmission;
        return "";
    }

    public int getId() {
        return id;
    }

    public void setId(int i) {
        id = i;
    }

    public void setPhone(String s) {
        phone = s;
    }

    public String getModel() {
        return model;
    }

    public CarProfileOLD updatePhoto() {
        // Leaves the photos unchanged when there is no small image. When small has one, origin
        // must also have at least one entry, since its first element is read as well.
        if (images == null) return this;
        if (images.small == null) return this;
        if (images.small.size() == 0) return this;
        smallPhoto = images.small.get(0).url;
        bigPhoto = images.origin.get(0).url;
        return this;
    }

    public boolean hasImage() {
        // True only when both the small and big photo URLs are non-empty.
        if (smallPhoto == null) return false;
        if (smallPhoto.isEmpty()) return false;
        if (bigPhoto == null) return false;
        return !bigPhoto.isEmpty();
    }

    public String getSmallImage() {
        return smallPhoto;
    }

    public String getBigPhoto() {
        return bigPhoto;
    }
}
