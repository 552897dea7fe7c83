/*
 * Central Application object. At process start it stores itself in the static APP field, builds
 * the Room database, starts Firebase and AppMetrica analytics, and reads the server address from
 * resources. It then logs an app-open event and runs the Firebase data and push-basket checks.
 * Other code reaches it through App.APP: analytics helpers wrap events in Bundles, and
 * getNameEvent maps numeric event codes to fixed names. Static helpers show toasts, read the
 * version, format prices and build the device id used by sendVKevent. onCreate must have run
 * before the static helpers are used, because they dereference APP.
 */
package com.calsanor.setdriver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;
import androidx.room.Room;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calsanor.setdriver.Activity.StartScreen;
import com.calsanor.setdriver.Models.CarProfileOLD;
import com.calsanor.setdriver.Orders.servicebook.db.ServiceDB;
import com.calsanor.setdriver.PushBasket.PushBasket;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.managers.DBSingletone;
import com.calsanor.setdriver.managers.FirebaseDataManager;
import com.calsanor.setdriver.managers.SettingManager;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class App extends MultiDexApplication {
    /**
     * Event codes for createEvent(int), which getNameEvent turns into the logged event name; the
     * values skip 10.
     */
    public static final int START_CHAT = 0;
    public static final int CALL_PHONE = 1;
    public static final int RECALL_ME = 2;
    public static final int START_CALL = 3;
    public static final int CLOSE_ORDER = 4;
    public static final int CALL_PHONE_SHOW = 5;
    public static final int CREATE_PARTS = 6;
    public static final int CREATE_SERVICE = 7;
    public static final int CREATE_EVACUATOR = 8;
    public static final int CREATE_PROFILE = 9;
    public static final int CREATE_BUY_TYRES = 11;
    public static final int INSTALL_APP = 12;
    public static final int CREATE_NOT_AVAILABLE = 13;
    /**
     * Assigned at the start of onCreate and null before that, so toast, getAppVersion and
     * getIdThread fail if called earlier.
     */
    public static App APP;
    public ServiceDB db;
    public static String API_URL;
    private static Tracker tracker;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        APP = this;
        // fallbackToDestructiveMigration makes Room drop and recreate the tables when the schema
        // version changes without a migration, so stored service data is lost rather than the app
        // crashing.
        db = Room.databaseBuilder(getApplicationContext(),
                ServiceDB.class, "service-database").fallbackToDestructiveMigration().build();

        // Firebase is initialized before the analytics instance is requested just below.
        FirebaseApp.initializeApp(this);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Anything that reads API_URL before this assignment sees null.
        API_URL = getString(R.string.server_url);

        // Reports the build's version name with every AppMetrica event.
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getString(R.string.YANDEX_API_KEY)).withAppVersion(BuildConfig.VERSION_NAME).build();

        // Инициализация AppMetrica SDK.
        YandexMetrica.activate(getApplicationContext(), config);

        // Отслеживание активности пользователей.
        YandexMetrica.enableActivityAutoTracking(this);


        // The app-open event is logged with an empty parameter Bundle.
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
        // Runs only after both analytics services are active.
        FirebaseDataManager.INSTANCE.init();
        PushBasket.INSTANCE.checkBasket(this);
    }

    /**
     * Counts stored car profiles through the DAO; any exception, including a failing helper, gives
     * 0, so the event parameter becomes "0".
     */
    private static int getCountProfile(){
        int count = 0;
        try {
            List<CarProfileOLD> list = DBSingletone.getHelper().getCarProfileDAO().queryForAll();
            count = list.size();
        }catch (Exception e){count = 0;}
        return count;
    }

    public void setScreen(Activity activity, String name) {
        mFirebaseAnalytics.setCurrentScreen(activity, name, null);
    }

    /**
     * Except for install and profile creation, each event also carries "from profile" = "yes" and
     * the profile count as text. For example, CALL_PHONE with two stored profiles logs "Want call"
     * with count "2". Codes without a name in getNameEvent are logged as "Undefined".
     */
    public void createEvent(int type) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Android");
        if(type != INSTALL_APP && type != CREATE_PROFILE){
            bundle.putString("from profile", "yes");
            bundle.putString("profiles count", ""+getCountProfile());
        }
        mFirebaseAnalytics.logEvent(getNameEvent(type), bundle);
    }

    /**
     * The name-only variant always uses "click" as the item name.
     */
    public void createEvent(String name) {
        createEvent(name, "click");
    }

    public void createEvent(String name, String item_name) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
        mFirebaseAnalytics.logEvent(name,bundle);
    }

    /**
     * Puts the same string into the item name, content and value parameters.
     */
    public void createEventCustom(String name, String item_name) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT, item_name);
        bundle.putString(FirebaseAnalytics.Param.VALUE, item_name);
        mFirebaseAnalytics.logEvent(name, bundle);
    }

    /**
     * The resource-id variant shows a short toast, while the String variant below shows a long
     * one.
     */
    public static void toast(int s_id) {
        Toast.makeText(APP, s_id, Toast.LENGTH_SHORT).show();
    }


    public static void toast(String msg) {
        Toast.makeText(APP, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Falls back to "1.0" when the package lookup throws.
     */
    public static String getAppVersion() {
        try {
            return APP.getPackageManager().getPackageInfo(APP.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "1.0";
    }

    /**
     * Opens StartScreen as the root of a fresh task, clearing the back stack. NEW_TASK is required
     * because this is started from an Application context, not an Activity. The return value is
     * always null.
     */
    public View loadStartScreen() {
        Intent intent = new Intent(this, StartScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return null;
    }


    /**
     * Uses US symbols but a space as the grouping separator, grouping in threes, at least one
     * integer digit and up to 340 fraction digits, with trailing zeros dropped. For example,
     * 1234567.5 gives "1 234 567.5", 1500.0 gives "1 500" and 0.25 gives "0.25".
     */
    public static String getPrice(double value) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(340);
        df.setMinimumIntegerDigits(1);
        df.setGroupingSize(3);
        otherSymbols.setGroupingSeparator(' ');
        df.setDecimalFormatSymbols(otherSymbols);
        return df.format(value);
    }

    private static String getNameEvent(int type) {
        switch (type) {
            case START_CHAT:
                return "StartScreen chat";
            case CREATE_PROFILE:
                return "Create profile";
            case CALL_PHONE:
                return "Want call";
            case RECALL_ME:
                return "Call me back";
            case START_CALL:
                return "StartScreen call";
            case CLOSE_ORDER:
                return "Close order";
            case CALL_PHONE_SHOW:
                return "Show phone";
            case CREATE_PARTS:
                return "Create parts";
            case CREATE_SERVICE:
                return "Create service";
            case CREATE_EVACUATOR:
                return "Create evacuator";
            case CREATE_BUY_TYRES:
                return "Create buy tyres";
            case INSTALL_APP:
                return "Install app";
            default:
                return "Undefined";
        }
    }

    /**
     * Returns the advertising ID when the lookup succeeds. Otherwise it returns a random UUID that
     * is created on the first fallback, kept under "GAID" in the settings and reused afterwards.
     * The advertising-ID lookup must not run on the main thread, which is why sendVKevent calls
     * this from doInBackground.
     */
    public String getIdThread() {
        AdvertisingIdClient.Info idInfo = null;
        try {
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (idInfo != null) {
            return idInfo.getId();
        }
        String uuid = SettingManager.get("GAID", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SettingManager.set("GAID", uuid);
        }
        return uuid;

    }

    /**
     * The request is built inside an AsyncTask because getIdThread blocks. The call is then
     * enqueued, and its response and failure are not used, so neither outcome changes app state.
     */
    public void sendVKevent(final String event) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                API.get().sendVKEvent("https://vk.com/rtrg", "YOUR_VK_PIXEL_ID",
                        event,
                        "YOUR_VK_LIST_ID"
                        , getIdThread()).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
                return null;
            }
        }.execute();
    }

}
