/*
 * Checks the VIN search on StartScreen. find builds a new picker, types a VIN, presses find and
 * calls settle before returning. A known VIN stores the returned car, makes it the current profile
 * and opens MenuScreen while the picker finishes. An unknown VIN shows the not-found toast and
 * starts nothing.
 */
package com.calsanor.setdriver.Activity;

import android.content.Intent;
import android.widget.EditText;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /**
     * Each call builds its own StartScreen, so the tests do not share a picker.
     */
    private StartScreen find(String vin) {
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        ((EditText) start.findViewById(R.id.editTextFind)).setText(vin);
        start.findViewById(R.id.buttonFind).performClick();
        TestServer.settle();
        return start;
    }

    @Test
    public void findingACarByVinStoresItAndOpensTheHub() throws Exception {
        TestServer.get();
        StartScreen start = find("XV1AB23CD4E000001");

        Intent next = shadowOf(App.APP).getNextStartedActivity();
        assertEquals(MenuScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        assertEquals("XV1AB23CD4E000001", DataManager.getProfile().getVin());
        // A non-negative position shows the found car is held by the profile manager, not only set
        // as current.
        assertTrue(NewCarProfileManager.getManager().getPosition(DataManager.getProfile().getId()) >= 0);
    }

    @Test
    public void anUnknownVinStaysOnThePicker() throws Exception {
        TestServer.get();
        StartScreen start = find("ZZZ00000000000000");

        // Nothing was started, so getNextStartedActivity gives null.
        assertNull(shadowOf(App.APP).getNextStartedActivity());
        assertFalse(start.isFinishing());
        assertEquals(App.APP.getString(R.string.toast_not_finded), ShadowToast.getTextOfLatestToast());
    }
}
