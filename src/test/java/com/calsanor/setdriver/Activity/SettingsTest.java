/*
 * Exercises the Settings fragment inside MenuScreen for a given car profile. The helpers save a
 * car through the API, add it to the local profile manager and make it the current profile before
 * opening Settings. Every value read or written is keyed by that profile's id. The tests cover a
 * per-profile quiet-hour start and notification switch, a partner key that unlocks pro features
 * only once remote config lists that partner, and a ringtone pick that is kept only for an audio
 * URI.
 */
package com.calsanor.setdriver.Activity;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.managers.FirebaseDataManager;
import com.calsanor.setdriver.managers.SettingManager;
import com.calsanor.setdriver.pro.ProLogic;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Saves a car with car_id 101 and the given year, then adds the server's reply to the local
     * profile manager.
     */
    private static CarProfile car(int year) throws Exception {
        TestServer.get();
        HashMap<String, Object> map = new HashMap<>();
        map.put("car_id", 101);
        map.put("car_year", year);
        CarProfile car = API.get().saveCarProfile(map).execute().body().getCar();
        NewCarProfileManager.getManager().addOrUpdate(car);
        return car;
    }

    private static ActivityController<MenuScreen> openSettings(CarProfile car) {
        // The current profile is set before the activity is built, and the assertions read keys
        // ending in that profile's id.
        DataManager.setProfile(car);
        ActivityController<MenuScreen> hub = Robolectric.buildActivity(MenuScreen.class).setup();
        // Each call builds a new MenuScreen, so reopening shows values loaded from storage, not
        // ones left in an earlier view.
        hub.get().activateFragment(new Settings());
        TestServer.settle();
        return hub;
    }

    @After
    public void removeTestPartners() {
        // Empty defaults followed by init drop the partner list that the partner test adds, so it
        // does not carry into other tests.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.<String, Object>emptyMap());
        FirebaseDataManager.INSTANCE.init();
    }

    @Test
    public void quietHoursAndNotificationsAreKeptPerProfile() throws Exception {
        CarProfile first = car(2011), second = car(2012);
        MenuScreen hub = openSettings(first).get();
        hub.findViewById(R.id.textStart).performClick();
        TestServer.settle();
        TimePickerDialog picker = (TimePickerDialog) hub.getSupportFragmentManager().findFragmentByTag("Timepickerdialog");
        // The listener is called directly with 22:30:00 instead of clicking through the dialog.
        picker.getOnTimeSetListener().onTimeSet(picker, 22, 30, 0);
        ((SwitchCompat) hub.findViewById(R.id.switch1)).setChecked(false);
        assertEquals("с 22:30", ((TextView) hub.findViewById(R.id.textStart)).getText().toString());
        // Stored as minutes since midnight: 22 * 60 + 30 = 1350 under start_time plus the profile
        // id; the default 1 would come back only if nothing was saved.
        assertEquals(22 * 60 + 30, SettingManager.get("start_time" + first.getId(), 1));
        assertFalse(SettingManager.get("notify" + first.getId(), true));

        // another car has its own settings
        hub = openSettings(second).get();
        // The second car shows 00:01, a start of one minute, with notifications on.
        assertEquals("с 00:01", ((TextView) hub.findViewById(R.id.textStart)).getText().toString());
        assertTrue(((SwitchCompat) hub.findViewById(R.id.switch1)).isChecked());
        // and the first one's come back with it
        hub = openSettings(first).get();
        assertEquals("с 22:30", ((TextView) hub.findViewById(R.id.textStart)).getText().toString());
        assertFalse(((SwitchCompat) hub.findViewById(R.id.switch1)).isChecked());
    }

    /**
     * Types the key into the pro field, presses save, calls settle and returns the activity for
     * further checks.
     */
    private static MenuScreen saveKey(ActivityController<MenuScreen> hub, String key) {
        ((EditText) hub.get().findViewById(R.id.pro)).setText(key);
        hub.get().findViewById(R.id.savePro).performClick();
        TestServer.settle();
        return hub.get();
    }

    @Test
    public void partnerKeyIsAcceptedOnlyForAPartnerAndShowsTheStoSwitch() throws Exception {
        ActivityController<MenuScreen> hub = openSettings(car(2013));
        // no partner in the config: the key is kept but gives nothing
        MenuScreen screen = saveKey(hub, "TEST-PARTNER");
        // Without a matching partner, Settings stays visible, the STO switch stays hidden and pro
        // stays off.
        assertTrue(screen.getVisibleFragment() instanceof Settings);
        assertEquals(View.GONE, screen.findViewById(R.id.switchSto).getVisibility());
        assertFalse(ProLogic.INSTANCE.isPro());

        // the test's own partner
        HashMap<String, Object> config = new HashMap<>();
        // The partners value is a JSON array; its key is lower case while the typed key is upper
        // case, and the test still expects a match.
        config.put("partners", "[{\"key\":\"test-partner\",\"name\":\"Тест\",\"mainDiscount\":5,\"brandDiscount\":3,"
                + "\"pro\":true,\"balance\":0,\"rate\":1}]");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        // init is called again so the new defaults are loaded before the key is saved a second
        // time.
        FirebaseDataManager.INSTANCE.init();
        screen = saveKey(hub, "TEST-PARTNER");
        assertTrue(ProLogic.INSTANCE.isPro());
        SwitchCompat sto = screen.findViewById(R.id.switchSto);
        assertEquals(View.VISIBLE, sto.getVisibility());
        sto.setChecked(true);
        // Turning the switch on is read back through ProLogic.
        assertTrue(ProLogic.INSTANCE.isSto());
    }

    @Test
    public void aPickedSoundIsKeptOnlyIfItIsAudio() throws Exception {
        CarProfile car = car(2013);
        MenuScreen hub = openSettings(car).get();
        hub.findViewById(R.id.textSound).performClick();
        // The sound row starts the ringtone picker for a result; the recorded request is answered
        // below through receiveResult.
        Intent asked = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, asked.getAction());

        // A text file URI sent as the result's data is refused with the incorrect-file toast, and
        // nothing is saved under sound plus the id.
        shadowOf(hub).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/notes.txt")));
        assertEquals(App.APP.getString(R.string.toast_incorrect_file), ShadowToast.getTextOfLatestToast());
        assertEquals("", SettingManager.get("sound" + car.getId(), ""));

        hub.findViewById(R.id.textSound).performClick();
        asked = shadowOf(hub).getNextStartedActivityForResult().intent;
        Uri chosen = Uri.parse("content://media/internal/audio/media/12");
        // The picked URI comes in EXTRA_RINGTONE_PICKED_URI; the row then shows 12, the URI's last
        // segment, and the full URI string is saved.
        shadowOf(hub).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
        assertEquals(App.APP.getString(R.string.toast_change_sound), ShadowToast.getTextOfLatestToast());
        assertEquals("12", ((TextView) hub.findViewById(R.id.textSound)).getText().toString());
        assertEquals(chosen.toString(), SettingManager.get("sound" + car.getId(), ""));
    }
}
