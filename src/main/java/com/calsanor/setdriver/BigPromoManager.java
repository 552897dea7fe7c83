/*
 * Tracks one promotional bonus with server id 8. loadBonus fetches it asynchronously into a static
 * field, and a status stored in the settings decides whether it is offered in the list.
 * createTimer stores a deadline 24 hours ahead under a key built from the request id, and
 * getTimeToEnd measures against it. Until the load response arrives, hasBonus, isYour and
 * isShowInList return false and getBonus returns null.
 */
package com.calsanor.setdriver;

import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.BonusResponse;
import com.calsanor.setdriver.Retrofit.Response.SDFCallback;
import com.calsanor.setdriver.bonuses.api.Bonus;
import com.calsanor.setdriver.managers.SettingManager;

import java.util.Calendar;

import retrofit2.Response;

public class BigPromoManager {

    /**
     * 24 × 60 × 60 × 1000 = 86 400 000 ms, one day.
     */
    private static final long PROMO_TIME = 24*60*60*1000;
    // 3 статуса
    public static final int PROMO_CANT = 1; //не участвовал в акции и не может
    public static final int PROMO_CAN = 2; //не участвовал в акции и можно купить
    public static final int PROMO_BOUGHT = 3; //участвовал в акции
    //ПЕРЕМЕННЫЕ
    public static final String PROMO_STATUS = "promo_status";
    public static final String PROMO_REQUEST_TIMER = "promo_request_timer";
    public static final int PROMO_ID = 8;

    /**
     * Filled by the loadBonus response; nothing shown here resets it.
     */
    public static Bonus promoBonus = null;

    public static void loadBonus(){
        API.get().getBonus(PROMO_ID).enqueue(new SDFCallback<BonusResponse>(null) {
            @Override
            protected void goodResponse(Response<BonusResponse> response) {
                promoBonus = response.body().getBonus();
            }

            @Override
            public void preFailure() {

            }
        });
    }

    public static boolean isShowTimer(Request r, boolean yourBid){
        return false;
    }

    public static boolean isShowInList(){
        // The status defaults to PROMO_CANT when none has been stored, so the bonus appears only
        // after updateSTATUS(PROMO_CAN).
        return hasBonus() && getStatus() == PROMO_CAN;
    }

    private static int getStatus(){
        return SettingManager.get(PROMO_STATUS, PROMO_CANT);
    }

    public static boolean hasBonus(){
        return promoBonus != null;
    }


    public static long getTimeToEnd(Request r){
        // Returns the remaining milliseconds, negative once the deadline has passed. With no timer
        // stored, the default of 0 makes the result minus the current time.
        return SettingManager.get(PROMO_REQUEST_TIMER+r.getId(), 0l) - Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Only request types 1 and 3 get a deadline, stored under a key such as
     * "promo_request_timer42" for id 42; calling again overwrites it.
     */
    public static void createTimer(Request r){
        if(r == null) return;
        if(r.getType() == 1 || r.getType() == 3){
            SettingManager.set(PROMO_REQUEST_TIMER+r.getId(), Calendar.getInstance().getTimeInMillis() + PROMO_TIME);
        }
    }

    public static void updateSTATUS(int status){
        SettingManager.set(PROMO_STATUS, status);
    }

    public static boolean isYour(Bonus b){
        // Returns false when no bonus is loaded; b itself must not be null.
        return hasBonus() && b.getId() == promoBonus.getId();
    }

    public static Bonus getBonus(){
        return promoBonus;
    }
}
