/*
 * Launch screen. It shows a full-screen layout, may hand over to AgreementWeb, and otherwise waits
 * two seconds off the main thread before choosing where to go. When isSto() is true it goes to the
 * StartScreen in com.calsanor.sto.start. When the auto-login flag is set and its stored profile id
 * is still found, it opens MenuScreen with that profile. Otherwise it opens this package's
 * StartScreen; the first and last branches never touch the flag.
 */
package com.calsanor.setdriver.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.activity.AnActivity;
import com.calsanor.setdriver.managers.SettingManager;
import com.calsanor.setdriver.pro.ProLogic;

public class SplashScreen extends AnActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.a_splash);

        // When startIfNeed returns true, this screen closes at once and the delayed routing is
        // never started.
        if(AgreementWeb.startIfNeed(this, false)) {
            finish();
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // The pause only delays the routing. An interrupt is logged and the task still
                    // finishes, so routing still happens.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A splash the user has already left opens nothing.
                if (isFinishing()) return;
                if(ProLogic.INSTANCE.isSto())  {
                    Intent i = new Intent(SplashScreen.this, com.calsanor.sto.start.StartScreen.class);
                    startActivity(i);
                    finish();
                    return;
                }

                // Both conditions are needed: the flag alone is not enough if getPosition reports
                // -1 because the stored id matches no current profile.
                if (SettingManager.get("auto_login_1", false) && NewCarProfileManager.getManager().getPosition(SettingManager.get("auto_login_id_1", -1)) != -1) {
                    // A null adapter means only the stored profile data is refreshed; no list is
                    // notified.
                    StartScreen.reloadProfiles(SplashScreen.this, null);

                    Intent i = new Intent(SplashScreen.this, MenuScreen.class);

                    // A launch URI is passed on as promo_key, and the menu then starts in a new
                    // task that clears the old one.
                    if(getIntent() != null && getIntent().getData() != null) {
                        i.putExtra("promo_key", getIntent().getData().toString());
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }

                    DataManager.setProfile(
                            NewCarProfileManager.getManager().getList().get(
                                    NewCarProfileManager.getManager().getPosition(SettingManager.get("auto_login_id_1", -1))
                            )
                    );
                    startActivity(i);
                    finish();
                    return;
                } else  {
                    // Clearing the flag means a stale id is not tried again on the next launch.
                    SettingManager.set("auto_login_1", false);
                }

                Intent i = new Intent(SplashScreen.this, StartScreen.class);
                startActivity(i);
                finish();
            }
        }.execute();

    }

    @Override
    public boolean shouldValidate() {
        return false;
    }
}
