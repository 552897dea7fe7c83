/*
 * Holds process-wide static state: the selected car profile, its saved card, the request-list
 * filter type and status, and the loaded bonuses. The card is kept in the settings under "card"
 * plus the profile id, or plus the saved "last_id" when no profile is set, so setProfile re-reads
 * the card for the new profile. The phone helpers split the profile phone into an index into the
 * phone-code string array and the rest of the number.
 */
package com.calsanor.setdriver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calsanor.setdriver.Activity.StartScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.SDFCallback;
import com.calsanor.setdriver.bonuses.api.Bonus;
import com.calsanor.setdriver.bonuses.api.BonusesResponse;
import com.calsanor.setdriver.managers.SettingManager;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

public class DataManager {
    private static CarProfile profile;
    private static String card;


    /**
     * Each loadPromo response appends to this list; nothing here clears it.
     */
    static ArrayList<Bonus> promo = new ArrayList<>();

    public final static int TYPE_ALL = 1; // показывем все заявки
    public final static int TYPE_PARTS = 2; // запчасти
    public final static int TYPE_SERVICE= 3;
    public final static int TYPE_EVACUATOR = 4;
    public final static int TYPE_TYRES = 5;
    public final static int TYPE_INSURANCE = 6;


    public final static int STATUS_ALL = 1; //все (все заявки)
    public final static int STATUS_OPEN = 2; //открытые
    public final static int STATUS_CLOSE = 3; //закрытые


    /**
     * Both filters start at "all" and are static, so they stay the same across screens until
     * changed.
     */
    static int filterType = TYPE_ALL;
    static int filterStatus = STATUS_ALL; //3 статуса

    public static int getFilterType() {
        return filterType;
    }

    public static void setFilterType(int filterType) {
        DataManager.filterType = filterType;
    }

    public static int getFilterStatus() {
        return filterStatus;
    }

    /**
     * Turns the status filter into a query value; STATUS_ALL and any unknown value give an empty
     * string.
     */
    public static String getStatusS(){
        switch (filterStatus){
            case STATUS_OPEN: return "open";
            case STATUS_CLOSE: return "close";
            default: return "";
        }
    }

    /**
     * Like getStatusS: TYPE_ALL and unknown types give an empty string.
     */
    public static String getTypeS(){
        switch (DataManager.filterType){
            case DataManager.TYPE_EVACUATOR: return "evacuator";
            case DataManager.TYPE_INSURANCE: return "insurance";
            case DataManager.TYPE_PARTS: return "parts";
            case DataManager.TYPE_SERVICE: return "service";
            case DataManager.TYPE_TYRES: return "tyres";
            default: return "";
        }
    }

    public static void setFilterStatus(int filterStatus) {
        DataManager.filterStatus = filterStatus;
    }

    /**
     * Enables auto-login for this profile id. The card reload has to come after the assignment,
     * because getUnic builds the key from the new profile. carProfile must not be null.
     */
    public static void setProfile(CarProfile carProfile) {
        SettingManager.set("auto_login_1", true);
        SettingManager.set("auto_login_id_1", carProfile.getId());
        profile = carProfile;
        DataManager.updateCard();
    }

    /**
     * Key suffix for per-profile settings: the profile id when a profile is set, otherwise the
     * stored "last_id", which may be empty.
     */
    public static String getUnic() {
        if (profile == null) {
            return SettingManager.get("last_id", "");
        }
        return profile.getId() + "";
    }

    public static CarProfile getProfile() {
        return profile;
    }


    /**
     * Returns true and switches to the edited profile only when the result Intent carries a
     * "profile" extra.
     */
    public static boolean modifyOrNot(Intent data, Context context) {
        if (data.getSerializableExtra("profile") != null) {//=====ПРИ РЕДАКТИРОВАНИИ ПРОФИЛЯ=====
            setProfile((CarProfile) data.getSerializableExtra("profile"));
            return true;
        }
        return false;
    }

    /**
     * Saves under the current profile's key, so the profile should be set first or the card lands
     * under the "last_id" key.
     */
    public static void saveCard(String card) {
        DataManager.card = card;
        SettingManager.set("card" + getUnic(), card);
    }

    public static void updateCard() {
        card = SettingManager.get("card" + getUnic(), "");
    }

    public static String getCard() {
        if (card == null) card = "";
        return card;
    }

    /**
     * With no profile selected, opens the start screen and finishes the calling activity.
     */
    public static void validateManager(Activity activity) {
        if (profile == null) {
            activity.startActivity(new Intent(activity, StartScreen.class));
            activity.finish();
        }
    }

    public static boolean hasCard() {
        return card != null && !card.isEmpty();
    }

    public static ArrayList<Bonus> getPromo() {
        return promo;
    }

    /**
     * Sends the card only when one is known, and always requests page 0.
     */
    public static void loadPromo() {
        HashMap<String, String> map = new HashMap<>();
        if(!getCard().isEmpty()) map.put("card", getCard());
        map.put("page", "0");
        API.get().getBonuses(map).enqueue(new SDFCallback<BonusesResponse>(null) {
            @Override
            protected void goodResponse(Response<BonusesResponse> response) {
                promo.addAll(response.body().getBonuses());
            }

            @Override
            public void preFailure() {

            }
        });
    }

    public static boolean hasPhone() {
        return profile != null && profile.hasProfilePhone();
    }


    /**
     * Needs a profile with a phone; check hasPhone first, since a null profile throws.
     */
    public static int getPhoneCode() {
        return getCodeIndex(profile.getPhone());
    }

    public static String getPhoneWithoutCode() {
        return getPhoneWithoutCode(profile.getPhone());
    }

    /**
     * Strips spaces, then returns the first entry from index 1 onward that prefixes the phone.
     * Index 0 is never matched and is returned when nothing fits. For example, if entry 2 is a
     * prefix of the number, 2 is returned.
     */
    private static int getCodeIndex(String phone) {
        phone = normalizePhone(phone);
        String[] array = App.APP.getResources().getStringArray(R.array.spinner_phone_сode);
        for (int i = 1; i < array.length; i++) {
            if (phone.startsWith(array[i])) {
                return i;
            }
        }
        return 0;
    }

    private static String normalizePhone(String phone) {
        return phone.replaceAll(" ", "");
    }

    private static String getPhoneWithoutCode(String phone) {
        // Cuts off as many leading characters as the matched code is long; with no match, the
        // length of entry 0 is removed.
        return normalizePhone(phone).substring(App.APP.getResources().getStringArray(R.array.spinner_phone_сode)[getCodeIndex(phone)].length());
    }

    public static String getFullPhoneOr(String value){
        // Returns the stored phone when there is one, otherwise the caller's fallback value.
        return hasPhone() ? profile.getPhone() : value;
    }
}
