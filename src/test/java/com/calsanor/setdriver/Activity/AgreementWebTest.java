/*
 * Checks the first launch through the splash screen and the agreement screen. The splash finishes
 * and starts AgreementWeb; accepting it finishes that screen and starts the splash again; the
 * second splash, after a wait, starts StartScreen. Each step reads the next started intent from
 * the application shadow, so the intents are checked in the order they were started.
 */
package com.calsanor.setdriver.Activity;

import android.content.Intent;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.calsanor.setdriver.Activity.CreateProfileTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgreementWebTest {

    @Test
    public void theFirstStartShowsTheAgreementUntilItIsAccepted() throws Exception {
        TestServer.get();
        // setup() runs create, start and resume, so the splash has already finished and queued its
        // next screen when this returns.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(App.APP).getNextStartedActivity();
        assertEquals(AgreementWeb.class.getName(), next.getComponent().getClassName());

        AgreementWeb agreement = Robolectric.buildActivity(AgreementWeb.class, next).setup().get();
        agreement.findViewById(R.id.buttonAccept).performClick();
        assertTrue(agreement.isFinishing());
        next = shadowOf(App.APP).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());

        // accepted: the launcher goes on to the profile picker
        Robolectric.buildActivity(SplashScreen.class, next).setup();
        // A real 2.2-second sleep passes before settle() drains the server and the main looper,
        // after which the picker's start is expected.
        Thread.sleep(2200);
        settle();
        assertEquals(StartScreen.class.getName(), shadowOf(App.APP).getNextStartedActivity().getComponent().getClassName());
    }
}
