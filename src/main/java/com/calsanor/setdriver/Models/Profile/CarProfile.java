/*
 * A vehicle profile filled from JSON by Gson, where @SerializedName maps several snake_case keys
 * to camelCase fields, plus helpers that turn it into display text and icon resources. Name,
 * brand, model, car id and type are all read through the nested Car, so these getters throw if car
 * is null. The car's type string selects both an icon pair and a numeric code, and any
 * unrecognised value is treated as a car. A switch on a null type string throws a
 * NullPointerException. NewCarProfileManager keeps these profiles in a list matched by id.
 */
package com.calsanor.setdriver.Models.Profile;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.calsanor.setdriver.Models.ImageExpansion;
import com.calsanor.setdriver.PaaymentDelivery.common.DeliveryCity;
import com.calsanor.setdriver.R;

public class CarProfile extends ImageExpansion {

    String phone;
    int id;
    String vin;
    Car car;
    @SerializedName("car_year") int carYear;
    @SerializedName("car_modification") public CarMod mod = null;
    @SerializedName("car_body") String carBody;
    @SerializedName("engine_type") String engineType;
    /**
     * These four and mileage are boxed, so they stay null when no value was set, unlike the int
     * fields, which default to 0; callers that unbox them must check first.
     */
    @SerializedName("engine_size") Integer engineSize;
    @SerializedName("engine_power") Integer enginePower;
    String transmission;
    Integer mileage;
    @SerializedName("car_vin_data_id") int vinId = -1;
    int confirm;
    DeliveryCity city = null;

    /**
     * Only the exact value 1 counts as confirmed; 0 or any other number does not.
     */
    public boolean isConfirmed() {
        return confirm == 1;
    }

    /**
     * Inserts the raw VIN into the ui_get_vin pattern loaded from the given Context's resources.
     */
    public String getVinText(Context con) {
        return String.format(con.getString(R.string.ui_get_vin), vin);
    }

    /**
     * A null or empty phone is replaced by the ui_no_phone text before it is inserted into the
     * ui_get_phone pattern.
     */
    public String getPhoneText(Context con) {
        return String.format(con.getString(R.string.ui_get_phone),
                phone == null || phone.isEmpty() ? con.getString(R.string.ui_no_phone): phone);
    }

    public String getName() {
        return car.full_title;
    }

    /**
     * "car" and any unknown type share the auto icon; "moto" maps to the bike icon and "truck" to
     * the truck icon.
     */
    public int getImageResource() {
        switch (car.type) {
            case "car":
                return R.drawable.ic_profile_auto;
            case "moto":
                return R.drawable.ic_profile_bike;
            case "truck":
                return R.drawable.ic_profile_truck;
            default:
                return R.drawable.ic_profile_auto;
        }
    }

    /**
     * Same mapping as getImageResource, but it returns the _wh drawable variants.
     */
    public int getImageResourceWhite() {
        switch (car.type) {
            case "car":
                return R.drawable.ic_profile_auto_wh;
            case "moto":
                return R.drawable.ic_profile_bike_wh;
            case "truck":
                return R.drawable.ic_profile_truck_wh;
            default:
                return R.drawable.ic_profile_auto_wh;
        }
    }

    public int getId() {
        return id;
    }

    /**
     * Needs more than six characters, so "1234567" passes and "123456" fails. This is stricter
     * than getPhoneText, which only replaces a null or empty value.
     */
    public boolean hasProfilePhone() {
        return phone != null && phone.length() > 6;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMark() {
        return car.brand_title;
    }

    public String getModel() {
        return car.title;
    }

    public int getYear() {
        return carYear;
    }

    /**
     * Codes are car 1, truck 2 and moto 3, with unknown types falling back to 1. This matches the
     * numbering listed in Car.
     */
    public int getType() {
        switch (car.type) {
            case "car":
                return 1;
            case "moto":
                return 3;
            case "truck":
                return 2;
            default:
                return 1;
        }
    }

    public String getVin() {
        return vin;
    }

    public String getCarBody() {
        return carBody;
    }

    public void setCarBody(String carBody) {
        this.carBody = carBody;
    }

    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public Integer getEngineSize() {
        return engineSize;
    }

    public void setEngineSize(Integer engineSize) {
        this.engineSize = engineSize;
    }

    public Integer getEnginePower() {
        return enginePower;
    }

    public void setEnginePower(Integer enginePower) {
        this.enginePower = enginePower;
    }

    public String getTransmission() {
        return transmission;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    public Integer getMileage() {
        return mileage;
    }

    public void setMileage(Integer mileage) {
        this.mileage = mileage;
    }

    public int getVinId() {
        return vinId;
    }

    public int getCarId() {
        return car.id;
    }

    public boolean hasCity() {
        return city != null;
    }

    /**
     * Reads the delivery city's title directly, which throws when no city is set; check hasCity
     * first.
     */
    public String getCityName() {
        return city.title;
    }
}
