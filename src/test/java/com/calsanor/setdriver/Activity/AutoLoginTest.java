/*
 * Tests auto-login between the launcher, the profile picker and the hub. Opening a car from
 * StartScreen sets auto_login_1. After that, launch() goes straight to MenuScreen with that car as
 * DataManager's current profile, and deleting the car brings the picker back. The second test
 * leaves the hub through its profile list and checks that the picker, reached that way, stays open
 * and lets another car become the one the next start opens. Both tests first mark the agreement as
 * accepted.
 */
package com.calsanor.setdriver.Activity;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.MenuScreen.MenuScreenTest;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.managers.SettingManager;
import com.calsanor.setdriver.pro.ProfilesList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.calsanor.setdriver.Activity.SplashScreenTest.launch;
import static com.calsanor.setdriver.Activity.CreateProfileTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on a screen configuration 2000dp tall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AutoLoginTest {

    @Test
    public void theProfileOpenedLastTimeOpensTheHubStraightFromTheLauncher() throws Exception {
        SettingManager.set("agreement_accepted", true);
        // stored() puts a profile with this VIN on the phone; each test uses a different VIN.
        CarProfile car = ProfileDeleteTest.stored("AUTOLOGIN00000001");
        // With a car stored but none opened yet, the launcher still resolves to the picker.
        assertEquals(StartScreen.class.getName(), launch().getComponent().getClassName());

        // the user opens the car from the picker once
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        settle();
        // row() finds the list row bound to this car, and the tap goes to its ll_main view, which
        // opens the hub.
        ProfileDeleteTest.row((RecyclerView) start.findViewById(R.id.list), car).findViewById(R.id.ll_main).performClick();
        assertEquals(MenuScreen.class.getName(), shadowOf(App.APP).getNextStartedActivity().getComponent().getClassName());
        // After that tap the setting reads true; false is only the default passed for a missing
        // value.
        assertTrue(SettingManager.get("auto_login_1", false));

        // the next start goes straight to the hub with that car
        Intent next = launch();
        assertEquals(MenuScreen.class.getName(), next.getComponent().getClassName());
        // launch() alone makes this car current: DataManager already holds its id before the hub
        // is built.
        assertEquals(car.getId(), DataManager.getProfile().getId());
        MenuScreen hub = Robolectric.buildActivity(MenuScreen.class, next).setup().get();
        settle();
        assertEquals(car.getName(), ((TextView) hub.findViewById(R.id.name)).getText().toString());

        // once that profile is gone from the phone, the launcher shows the picker again
        NewCarProfileManager.getManager().delete(car);
        // Deleting through NewCarProfileManager is enough for the next launch to show the picker,
        // although auto_login_1 is not reset here.
        assertEquals(StartScreen.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void theHubsCarListLeavesForThePickerWhereAnotherCarIsChosen() throws Exception {
        SettingManager.set("agreement_accepted", true);
        CarProfile first = ProfileDeleteTest.stored("AUTOLOGIN00000002");
        CarProfile second = ProfileDeleteTest.stored("AUTOLOGIN00000003");
        MenuScreenTest.login(first);
        MenuScreen hub = MenuScreenTest.openHub();
        MenuScreenTest.entry(hub, R.string.menu_profiles).performClick();
        settle();
        for (Fragment f : hub.getSupportFragmentManager().getFragments())
            if (f instanceof ProfilesList) f.getView().findViewById(R.id.start).performClick();
        Intent next = shadowOf(App.APP).getNextStartedActivity();
        assertEquals(StartScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(hub.isFinishing());

        // the picker stays, with both cars, and the one tapped opens the hub and the next start
        StartScreen start = Robolectric.buildActivity(StartScreen.class, next).setup().get();
        settle();
        assertFalse(start.isFinishing());
        // Null means the picker started nothing on its own on arrival.
        assertNull(shadowOf(App.APP).getNextStartedActivity());
        RecyclerView list = start.findViewById(R.id.list);
        assertNotNull(ProfileDeleteTest.row(list, first));
        ProfileDeleteTest.row(list, second).findViewById(R.id.ll_main).performClick();
        assertEquals(MenuScreen.class.getName(), shadowOf(App.APP).getNextStartedActivity().getComponent().getClassName());
        // The launcher now opens the hub, and the current profile is the second car, the one
        // tapped last.
        assertEquals(MenuScreen.class.getName(), launch().getComponent().getClassName());
        assertEquals(second.getId(), DataManager.getProfile().getId());
    }
}
