/*
 * Opens the About fragment in the hub for a car looked up by VIN and taps its three actions. Rate
 * shows RateDialog, share starts a chooser wrapping ACTION_SEND, and the phone number starts
 * ACTION_DIAL. The stub server is started before the car lookup, and the profile is set in
 * DataManager before the hub is built.
 */
package com.calsanor.setdriver.about;

import android.content.Intent;
import android.widget.TextView;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.rate.RateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void ratesSharesAndCalls() throws Exception {
        TestServer.get();
        // findCar by VIN fetches the car from the stub server. Setting it as the profile gives the
        // hub a car without going through login.
        DataManager.setProfile(API.get().findCar("XV1AB23CD4E000001").execute().body().getCar());
        MenuScreen hub = Robolectric.buildActivity(MenuScreen.class).setup().get();
        hub.activateFragment(new About());
        TestServer.settle();
        assertEquals("О приложении", hub.getTitle().toString());

        hub.findViewById(R.id.button_rate).performClick();
        TestServer.settle();
        // The dialog is looked up by RateDialog.TAG; the lookup gives null if the click did not
        // show it.
        RateDialog rate = (RateDialog) hub.getSupportFragmentManager().findFragmentByTag(RateDialog.TAG);
        assertNotNull(rate);
        // opened by the user: no "never", and "later" only cancels
        assertEquals("Отмена", ((TextView) rate.getView().findViewById(R.id.button_later)).getText().toString());
        rate.getView().findViewById(R.id.button_later).performClick();

        hub.findViewById(R.id.button_share).performClick();
        // Share and dial are recorded on the application's shadow, so they are read from App.APP
        // rather than from the hub.
        Intent share = shadowOf(App.APP).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        TextView phone = hub.findViewById(R.id.phone1);
        phone.performClick();
        Intent dial = shadowOf(App.APP).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial Uri is built from the shown number itself, so changing the text changes the
        // number dialled.
        assertEquals("tel:" + phone.getText(), dial.getData().toString());
    }
}
