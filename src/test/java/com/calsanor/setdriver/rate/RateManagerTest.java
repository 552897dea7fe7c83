/*
 * Checks, under Robolectric, when MenuScreen shows the rate dialog. requestCreated calls
 * RateManager.showRate on the current hub, lets TestServer settle, then looks the dialog up by
 * RateDialog.TAG, giving null when none is shown. The single test counts requests in rounds: first
 * with a fresh count, then after the activity is recreated, then after "later", then after
 * "never".
 */
package com.calsanor.setdriver.rate;

import androidx.fragment.app.Fragment;

import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {
    private MenuScreen hub;

    /** What CreateOrderFragment does after each created request. */
    private Fragment requestCreated() {
        RateManager.showRate(hub);
        TestServer.settle();
        return hub.getSupportFragmentManager().findFragmentByTag(RateDialog.TAG);
    }

    @Test
    public void asksFromTheSixthRequestUntilAnswered() throws Exception {
        TestServer.get();
        // The profile set here is the car the test server returns for this fixed VIN.
        // TestServer.get() has to run first so that API has a server to answer.
        DataManager.setProfile(API.get().findCar("XV1AB23CD4E000001").execute().body().getCar());
        ActivityController<MenuScreen> controller = Robolectric.buildActivity(MenuScreen.class).setup();
        hub = controller.get();
        // Requests one to five must show nothing, and the sixth, checked next, must show the
        // dialog.
        for (int i = 1; i <= 5; i++) assertNull("request " + i, requestCreated());
        assertNotNull(requestCreated());
        // recreated by the system (rotation) it has no listener: it closes, and the next request asks again
        controller.recreate();
        hub = controller.get();
        TestServer.settle();
        // After recreation and settling, no fragment under the dialog's tag is left.
        assertNull(hub.getSupportFragmentManager().findFragmentByTag(RateDialog.TAG));
        RateDialog dialog = (RateDialog) requestCreated();
        assertNotNull(dialog);
        // "later" starts the count again
        dialog.getView().findViewById(R.id.button_later).performClick();
        TestServer.settle();
        // The count restarts after "later": five more requests show nothing and the sixth asks
        // again.
        for (int i = 1; i <= 5; i++) assertNull("after later " + i, requestCreated());
        dialog = (RateDialog) requestCreated();
        assertNotNull(dialog);
        // "never" ends it
        dialog.getView().findViewById(R.id.button_never).performClick();
        TestServer.settle();
        // After "never", seven more requests in a row show no dialog, and the activity is still
        // not finishing.
        for (int i = 0; i < 7; i++) assertNull(requestCreated());
        assertFalse(hub.isFinishing());
    }
}
