/*
 * Runs the launcher activity and follows it to StartScreen for a user with no stored profile.
 * launch is shared with other tests: it builds SplashScreen, waits out its pause and returns the
 * next intent the application started. The test checks that the database's service DAO exists,
 * clears the profile manager and accepts the agreement. It then expects StartScreen with the
 * create, find and chat controls shown.
 */
package com.calsanor.setdriver.Activity;

import android.content.Intent;
import android.view.View;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.managers.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /** Starts the launcher and returns the screen it opens after its pause. */
    public static Intent launch() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Sleeps 2200 ms in real time so the launcher's pause has passed before its started intent
        // is read.
        Thread.sleep(2200);
        TestServer.settle();
        // Gives null if nothing has been started yet.
        return shadowOf(App.APP).getNextStartedActivity();
    }

    @Test
    public void launcherOpensStartScreenForUserWithoutProfile() throws Exception {
        assertNotNull(App.APP.db.getServiceDao());
        // no profile stored by an earlier test in this JVM
        ReflectionHelpers.setStaticField(NewCarProfileManager.class, "instance", null);
        SettingManager.set("agreement_accepted", true);
        TestServer.get();

        Intent next = launch();
        assertEquals(StartScreen.class.getName(), next.getComponent().getClassName());
        // StartScreen is built from the recorded intent, as on a real start.
        StartScreen start = Robolectric.buildActivity(StartScreen.class, next).setup().get();
        assertTrue(start.findViewById(R.id.buttonCreate).isShown());
        assertTrue(start.findViewById(R.id.buttonFind).isShown());
        assertEquals(View.VISIBLE, start.findViewById(R.id.chat).getVisibility());
    }
}
