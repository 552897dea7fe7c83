/*
 * Checks that a car profile stored through the older CarProfileOLD DAO is moved when the app
 * starts. The test clears the profile manager and database helper singletons, then writes one
 * old-style row. It runs the launcher through to StartScreen and expects that single car in the
 * picker list, with the old table left empty.
 */
package com.calsanor.setdriver.Activity;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.Models.CarProfileOLD;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.managers.DBSingletone;
import com.calsanor.setdriver.managers.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A profile kept by an older version in its OrmLite table is moved into the picker's list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OldProfilesTest {

    @Test
    public void anOldVersionsProfileIsListedByThePicker() throws Exception {
        // Setting these static fields to null makes the manager and helper be built again, so
        // profiles or database handles left by earlier tests in the same JVM cannot add rows to
        // the list.
        ReflectionHelpers.setStaticField(NewCarProfileManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DBSingletone.class, "helper", null);
        SettingManager.set("agreement_accepted", true);
        TestServer.get();
        CarProfileOLD old = new CarProfileOLD();
        old.setVin("XV1AB23CD4E000001");
        // The row is written through the app-wide helper before the launcher runs, so it is
        // already in the table during startup.
        DBSingletone.getHelper(App.APP).getCarProfileDAO().create(old);

        Intent next = SplashScreenTest.launch();
        assertEquals(StartScreen.class.getName(), next.getComponent().getClassName());
        StartScreen start = Robolectric.buildActivity(StartScreen.class, next).setup().get();
        TestServer.settle();

        RecyclerView list = start.findViewById(R.id.list);
        // Exactly one child means only the moved row is listed; the tall h2000dp qualifier lets
        // the RecyclerView lay out its rows, and getChildCount counts only laid-out children.
        assertEquals(1, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.textVin)).getText().toString().contains("XV1AB23CD4E000001"));
        // An empty old table shows the profile was moved, not copied.
        assertTrue(DBSingletone.getHelper().getCarProfileDAO().queryForAll().isEmpty());
    }
}
