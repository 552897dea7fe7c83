/*
 * Reads and writes app settings in one private SharedPreferences file named by the app_name string
 * resource; the constants are the keys. Methods with the C suffix take a context. The others use
 * App.APP, and some of them delegate: get for int and boolean goes through getC, and set for
 * String goes through setC. Each getter returns def when the key is absent. Each setter saves with
 * commit, which writes synchronously on the calling thread and discards its success result.
 */
package com.calsanor.setdriver.managers;

import android.content.Context;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.R;

public class SettingManager {
    /**
     * These strings are the stored key names. Changing any of them, including odd spellings such
     * as "show_additinal", makes values saved under the old text unreachable.
     */
    public static final String IS_STO_STYLE = "is_sto_style";

    public static final String  END_TIME = "end_time";
    public static final String  START_TIME = "start_time";

    public static final String PRO_KEY = "pro_app_key";

    public static final String  FIFTH_TIME = "fifth_time_03.06";
    public static final String  SIX_TIME = "six_time";
    public static final String  SEVEN_TIME = "seven_time";

    public static final String  PUSH = "push";
    public static final String  AUTO_LOGIN = "auto_login_1";
    public static final String  AUTO_LOGIN_ID = "auto_login_id_1";
    public static final String PHONE_TYPE_PROFILE = "phone_num_type_prof_2";
    public static final String  PHONE_PROFILE = "phone_num_prof";

    public static final String  FIRST_TIME = "first_time";
    public static final String  SECOND_TIME = "second_time";
    public static final String  THIRD_TIME = "third_time";
    public static final String  FORTH_TIME = "forth_time";


    public static final String  NOTIFY_COUNT = "notify_count";
    public static final String  SOUND = "sound";
    public static final String  RATE_ME = "rate_me";


    public static final String NOTIFY = "notify";
    public static final String PREFIX = "prefix";
    public static final String IS_FOR_CLIENT = "is_for_client";
    public static final String IS_ON_BALANCE = "is_on_balance";
    public static final String SPEECH = "speech";
    public static final String LAST_ID = "last_id";
    public static final String CITY_BONUS = "city_bonus";
    public static final String CATEGORY_BONUS = "category_bonus";
    public static final String CATEGORY_ID_BONUS = "category_id_bonus";
    public static final String CARD = "card";
    public static final String SHOW_ADDITIONAL = "show_additinal";
    public static final String CURRENCY = "currency";

    /**
     * This is the only reader that catches exceptions. Any failure, such as a non-int value stored
     * under the key (ClassCastException), returns def instead of throwing.
     */
    public static int getC(Context context, String key, int def) {
        try {
            return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getInt(key, def);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * No try/catch here, so a value of another type stored under the key throws instead of
     * returning def.
     */
    public static boolean getC(Context context, String key, boolean def) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean(key, def);
    }

    /**
     * Goes through the int getC, so a mistyped stored value yields def.
     */
    public static int get(String key, int def) {
        return getC(App.APP, key, def);
    }
    /**
     * The long, float and String readers have no try/catch. A value of another type under the key
     * throws ClassCastException.
     */
    public static long get(String key, long def) {
        return App.APP.getSharedPreferences(App.APP.getString(R.string.app_name), Context.MODE_PRIVATE).getLong(key, def);
    }

    public static float get(String key, float def) {
        return App.APP.getSharedPreferences(App.APP.getString(R.string.app_name), Context.MODE_PRIVATE).getFloat(key, def);
    }

    public static String get(String key, String def) {
        return App.APP.getSharedPreferences(App.APP.getString(R.string.app_name), Context.MODE_PRIVATE).getString(key, def);
    }

    /**
     * Delegates to the boolean getC, which does not catch type errors.
     */
    public static boolean get(String key, boolean def) {
        return getC(App.APP, key, def);
    }


    /**
     * A key holds one type at a time. Writing an int over a stored String makes later String reads
     * of that key throw.
     */
    public static void set(String key, int value) {
        App.APP.getSharedPreferences(App.APP.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static void set(String key, String value) {
        setC(App.APP, key, value);
    }

    /**
     * Uses the same file as every other accessor, so a value written here is read back by get with
     * the same key and type.
     */
    public static void setC(Context context, String key, String value) {
        context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void set(String key, boolean value) {
        App.APP.getSharedPreferences(App.APP.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static void set(String key, long value) {
        App.APP.getSharedPreferences(App.APP.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static void set(String key, float value) {
        App.APP.getSharedPreferences(App.APP.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putFloat(key, value).commit();
    }
}
