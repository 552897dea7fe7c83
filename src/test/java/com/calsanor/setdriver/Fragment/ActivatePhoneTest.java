/*
 * Checks phone confirmation in the ActivatePhone dialog shown over MenuScreen. Choosing a country
 * fills the dialing code, sending the number sends an SMS, and entering the code TestServer
 * recorded confirms the phone. The listener's result is caught in a one-element array, because a
 * lambda can only capture effectively final locals; null means the listener has not been called
 * yet.
 */
package com.calsanor.setdriver.Fragment;

import android.view.View;
import android.widget.EditText;

import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.Activity.ProfileDeleteTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.calsanor.setdriver.Activity.CreateProfileTest.pick;
import static com.calsanor.setdriver.Activity.CreateProfileTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ActivatePhoneTest {

    @Test
    public void theCodeSentBySmsConfirmsThePhone() throws Exception {
        CarProfile car = ProfileDeleteTest.stored("PHONETEST00000001");
        DataManager.setProfile(car);
        MenuScreen hub = Robolectric.buildActivity(MenuScreen.class).setup().get();
        settle();
        final Boolean[] finished = {null};
        ActivatePhone dialog = new ActivatePhone().setListener(done -> finished[0] = done);
        dialog.show(hub.getSupportFragmentManager());
        settle();
        View view = dialog.getView();

        pick(hub, view.findViewById(R.id.spinnerCity), "Беларусь");
        assertEquals("+375", ((android.widget.TextView) view.findViewById(R.id.textCode)).getText().toString());
        ((EditText) view.findViewById(R.id.editPhone)).setText("291234567");
        view.findViewById(R.id.buttonSendMeCode).performClick();
        settle();
        assertEquals("СМС отправлено", ShadowToast.getTextOfLatestToast());
        // Sending the code calls the listener with false and leaves the profile unconfirmed; only
        // the later check passes true.
        assertEquals(Boolean.FALSE, finished[0]);
        assertFalse(DataManager.getProfile().isConfirmed());

        ((EditText) view.findViewById(R.id.editCode)).setText(TestServer.get().lastCode("+375 291234567"));
        view.findViewById(R.id.buttonCheck).performClick();
        settle();
        assertEquals(Boolean.TRUE, finished[0]);
        assertFalse(dialog.isAdded());
        CarProfile confirmed = DataManager.getProfile();
        assertTrue(confirmed.isConfirmed());
        assertEquals("+375291234567", confirmed.getPhone());
        // Both DataManager's current profile and the copy in NewCarProfileManager's list, found by
        // the car's id, must carry the new phone.
        assertEquals("+375291234567", NewCarProfileManager.getManager().getList()
                .get(NewCarProfileManager.getManager().getPosition(car.getId())).getPhone());
    }
}
