/*
 * Entry screen for picking or finding a car profile. If auto-login is set and its stored profile
 * is still found, it goes straight to MenuScreen as SplashScreen does. Otherwise it wires the
 * buttons and the profile list, and on first launch it records the install event. It then starts a
 * background loop that requests the push token several times. reloadProfiles refreshes profile
 * data from the API by VIN, either moving rows from the old database table into
 * NewCarProfileManager or refreshing the current profiles. onResume clears the badge and shows the
 * chat button and hint only when no profiles exist.
 */
package com.calsanor.setdriver.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.calsanor.setdriver.Adapters.ProfileAdapter;
import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.CarProfileOLD;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Retrofit.Response.SearchProfileResponse;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.activity.AnActivity;
import com.calsanor.setdriver.managers.DBSingletone;
import com.calsanor.setdriver.managers.FirebaseDataManager;
import com.calsanor.setdriver.managers.SettingManager;

import java.sql.SQLException;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Response;

public class StartScreen extends AnActivity implements View.OnClickListener {

    ProfileAdapter adapter;
    EditText vin;
    RecyclerView recycler;
    TextView startHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_start);

        // The same auto-login rule as the splash applies: the flag must be set and the stored id
        // must resolve to a list position. Otherwise the flag is cleared.
        if (SettingManager.get("auto_login_1", false) && NewCarProfileManager.getManager().getPosition(SettingManager.get("auto_login_id_1", -1)) != -1) {
            Intent i = new Intent(this, MenuScreen.class);
            DataManager.setProfile(
                    NewCarProfileManager.getManager().getList().get(
                            NewCarProfileManager.getManager().getPosition(SettingManager.get("auto_login_id_1", -1))
                    )
            );
            startActivity(i);
            finish();
            return;
        } else SettingManager.set("auto_login_1", false);

        this.findViewById(roadkit.by.R.id.buttonCreate).setOnClickListener(this);
        this.findViewById(roadkit.by.R.id.buttonFind).setOnClickListener(this);

        this.findViewById(roadkit.by.R.id.tutorial).setOnClickListener(this);
        this.findViewById(R.id.chat).setOnClickListener(this);

        vin = findViewById(R.id.editTextFind);
        recycler = findViewById(roadkit.by.R.id.list);

        startHint = findViewById(R.id.startHint);
        // Each '&' in the hint becomes a line break, so "a&b" shows on two lines.
        startHint.setText(FirebaseDataManager.INSTANCE.getStartHint().replace('&', '\n'));

        // The install event is sent only on the first launch, because the flag is cleared before
        // it is sent.
        if (SettingManager.get("first_time", true)) {
            SettingManager.set("first_time", false);
            ((App) getApplication()).createEvent(App.INSTALL_APP);
            pleaseEnableGPS();

        } else {
            pleaseEnableGPS();
        }

        startRequestPushKey();
        initProfiles();
        reloadProfiles(this, adapter);
    }

    /**
     * publishProgress runs RegistrationForPush on the main thread and then waits 5 seconds, ten
     * times. The first request goes out at once and the loop lasts about 50 seconds. The
     * thread-pool executor keeps it from queueing behind tasks started with plain execute().
     */
    private void startRequestPushKey() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                for(int i = 0 ;i < 10; i++) {
                    try {
                        publishProgress();
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
                RegistrationForPush();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * If the old table has rows, each is looked up by VIN; on a match, the new profile is stored
     * and that old row is deleted. Rows with no match stay and are tried again next time. If the
     * old table is empty, each current profile is looked up by VIN instead and updated on a match.
     * The calls are asynchronous, so this returns before any answer arrives. A null adapter skips
     * the list refresh.
     */
    static void reloadProfiles(Context context, RecyclerView.Adapter adapter) {
        try {
            List<CarProfileOLD> c = DBSingletone.getHelper(context).getCarProfileDAO().queryForAll();

            if (c.isEmpty()) {
                final List<CarProfile> prof = NewCarProfileManager.getManager().getList();
                // Each current profile is looked up by its VIN, and a found car replaces or adds
                // its entry through addOrUpdate.
                for (final CarProfile car : prof) {
                    API.get().findCar(car.getVin()).enqueue(new SDCallback<SearchProfileResponse>(null, false) {
                        @Override
                        protected void goodResponse(Response<SearchProfileResponse> response) {
                            if (response.body().isFinded()) {
                                NewCarProfileManager.getManager().addOrUpdate(response.body().getCar());
                                if (adapter != null) adapter.notifyDataSetChanged();

                            }
                        }
                    });
                }
                return;
            }

            for (final CarProfileOLD car : c) {
                API.get().findCar(car.getVin()).enqueue(new SDCallback<SearchProfileResponse>(null, false) {
                    @Override
                    protected void goodResponse(Response<SearchProfileResponse> response) {
                        if (response.body().isFinded()) {
                            NewCarProfileManager.getManager().addOrUpdate(response.body().getCar());
                            try {
                                DBSingletone.getHelper().getCarProfileDAO().delete(car);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {

        // Tapping outside does not close the dialog. "No" only dismisses it, and "yes" ends the
        // whole process rather than just this activity.
        AlertDialog.Builder b = new AlertDialog.Builder(this, R.style.Alert);
        b.setMessage(R.string.title_want_exit);
        b.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                System.runFinalization();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        b.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        Dialog d = b.create();
        d.setCanceledOnTouchOutside(false);
        d.show();
    }

    /**
     * On success the token is saved under "push"; errors are ignored. Because the listener is tied
     * to this activity, it is dropped once the activity stops.
     */
    private void RegistrationForPush() {
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String token = instanceIdResult.getToken();
                            SettingManager.setC(StartScreen.this,"push",token);
                        }
                    });
        }catch (Exception e){
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Each time the screen is shown, the stored notification count is reset to 0 and the
            // launcher badge is cleared; a failure from the badge library is ignored.
            SettingManager.set("notify_count", 0);
            ShortcutBadger.removeCount(StartScreen.this);
        } catch (Exception e) {
        }

        // The chat button and the start hint are only for users who have no profile yet.
        if (NewCarProfileManager.getManager().noProfiles()) {
            findViewById(R.id.chat).setVisibility(View.VISIBLE);
            startHint.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.chat).setVisibility(View.GONE);
            startHint.setVisibility(View.GONE);
        }
    }

    private void initProfiles() {
        // This must run before reloadProfiles(this, adapter) in onCreate; otherwise the adapter
        // passed there would still be null and the list would not refresh.
        adapter = new ProfileAdapter(this);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setNestedScrollingEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening profile creation also closes this screen.
            case roadkit.by.R.id.buttonCreate:
                startActivity(new Intent(this, CreateProfile.class));
                finish();
                App.APP.createEvent("create_a_profile");
                return;
            case roadkit.by.R.id.buttonFind:

                this.findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
                App.APP.createEvent("create_a_profile", "search");
                // SDCallback hides the progress bar passed to it when the request ends.
                API.get().findCar(vin.getText().toString()).enqueue(new SDCallback<SearchProfileResponse>(this.findViewById(R.id.progressBar2)) {
                    @Override
                    protected void goodResponse(Response<SearchProfileResponse> response) {
                        // On a match, the car is stored and shown in the list and the VIN field is
                        // cleared. It is then made the current profile and the menu opens in place
                        // of this screen. With no match, only a toast is shown.
                        if (response.body().isFinded()) {

                            NewCarProfileManager.getManager().addOrUpdate(response.body().getCar());

                            adapter.notifyDataSetChanged();

                            App.toast(R.string.toast_find_profile);
                            vin.setText("");

                            Intent i = new Intent(StartScreen.this, MenuScreen.class);
                            DataManager.setProfile(response.body().getCar());
                            startActivity(i);
                            finish();

                        } else
                            App.toast(R.string.toast_not_finded);
                    }
                });
                break;
            case R.id.chat:
                startActivity(new Intent(this, ChatActivity.class));
                break;
            case roadkit.by.R.id.tutorial:
                Constants.helpEmail(this);
                break;
        }
    }

    private void pleaseEnableGPS() {

    }

    @Override
    public boolean shouldValidate() {
        return false;
    }
}
