/*
 * Checks at checkout that a car whose phone is not yet confirmed cannot add recipients, and that
 * confirming the phone by SMS allows it. The phone button opens an ActivatePhone dialog in the
 * hub's fragment manager. The code that was sent is read back from the test server. After the
 * check, the same recipients view shows its add button, and a recipient added there becomes the
 * one selected on checkout.
 */
package com.calsanor.setdriver.buy.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calsanor.setdriver.Fragment.ActivatePhone;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.buy.PurchaseCompletion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.newCar;
import static com.calsanor.setdriver.Activity.CreateProfileTest.pick;
import static com.calsanor.setdriver.buy.PurchaseCompletionTest.checkout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Recipients at checkout: listed and added only once the car's phone is confirmed by SMS. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class UsersListTest {

    @Test
    public void recipientAddedOnceThePhoneIsConfirmedBySms() throws Exception {
        // A new car has an unconfirmed phone, unlike the seeded car used elsewhere.
        CarProfile car = newCar();
        PurchaseCompletion checkout = checkout(car);
        MenuScreen hub = (MenuScreen) checkout.getActivity();
        checkout.getView().findViewById(R.id.userButton).performClick();
        TestServer.settle();
        View users = hub.getVisibleFragment().getView();
        // Without a confirmed phone the add button is hidden, and the phone button offers
        // confirmation.
        assertEquals(View.GONE, users.findViewById(R.id.addUser).getVisibility());
        assertEquals("Подтвердить", ((TextView) users.findViewById(R.id.phoneButton)).getText().toString());

        users.findViewById(R.id.phoneButton).performClick();
        TestServer.settle();
        ActivatePhone sms = null;
        for (Fragment f : hub.getSupportFragmentManager().getFragments())
            if (f instanceof ActivatePhone) sms = (ActivatePhone) f;
        View dialog = sms.getView();
        // The country picked sets the prefix; the number sent to is +375 followed by the typed
        // digits, which is the key lastCode is asked for.
        pick(hub, dialog.findViewById(R.id.spinnerCity), "Беларусь");
        ((EditText) dialog.findViewById(R.id.editPhone)).setText("297654321");
        dialog.findViewById(R.id.buttonSendMeCode).performClick();
        TestServer.settle();
        ((EditText) dialog.findViewById(R.id.editCode)).setText(TestServer.get().lastCode("+375 297654321"));
        dialog.findViewById(R.id.buttonCheck).performClick();
        TestServer.settle();
        // The recipients view kept from before the dialog now shows the add button.
        assertEquals(View.VISIBLE, users.findViewById(R.id.addUser).getVisibility());

        users.findViewById(R.id.addUser).performClick();
        TestServer.settle();
        View add = hub.getVisibleFragment().getView();
        ((EditText) add.findViewById(R.id.discountFam)).setText("петров");
        ((EditText) add.findViewById(R.id.discountName)).setText("пётр");
        ((EditText) add.findViewById(R.id.discountPhone)).setText("+375291234567");
        add.findViewById(R.id.saveButton).performClick();
        TestServer.settle();

        assertTrue(hub.getVisibleFragment() == checkout);
        // The names are capitalized with a trailing space, and the typed phone is shown under
        // them.
        assertEquals("Петров Пётр ", ((TextView) checkout.getView().findViewById(R.id.userName)).getText().toString());
        assertEquals("+375291234567", ((TextView) checkout.getView().findViewById(R.id.userSubInfo)).getText().toString());
    }
}
