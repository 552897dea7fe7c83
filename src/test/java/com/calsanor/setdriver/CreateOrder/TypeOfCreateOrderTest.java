/*
 * Opens the request type chooser in MenuScreen for a car found by VIN and clicks each type in
 * turn. itemSto, itemEva and itemWheel must leave the chooser showing and raise a dialog with the
 * in-development message. itemShop opens OrderContainer for the seeded car. For a car saved with a
 * +7 phone it opens CreateOrderFull, whose content is NotAvailable.
 */
package com.calsanor.setdriver.CreateOrder;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calsanor.setdriver.CreateOrder.fragments.NotAvailable;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainer;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The request type chooser: each type does what the code says. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TypeOfCreateOrderTest {

    private static TypeOfCreateOrder open(MenuScreen hub) {
        // A new chooser is activated for each click, and the visible fragment is returned so the
        // test clicks the one actually shown.
        hub.activateFragment(new TypeOfCreateOrder());
        TestServer.settle();
        return (TypeOfCreateOrder) hub.getVisibleFragment();
    }

    @Test
    public void eachTypeDoesWhatTheCodeSays() throws Exception {
        TestServer.get();
        CarProfile car = API.get().findCar("XV1AB23CD4E000001").execute().body().getCar();
        NewCarProfileManager.getManager().addOrUpdate(car);
        DataManager.setProfile(car);
        MenuScreen hub = Robolectric.buildActivity(MenuScreen.class).setup().get();
        TestServer.settle();

        // the other three types only show the notice
        for (int item : new int[]{R.id.itemSto, R.id.itemEva, R.id.itemWheel}) {
            TypeOfCreateOrder chooser = open(hub);
            assertEquals("Новая заявка", hub.getTitle().toString());
            chooser.getView().findViewById(item).performClick();
            TestServer.settle();
            // The most recently shown dialog is the notice from this click; it is dismissed before
            // the next pass.
            Dialog notice = ShadowDialog.getLatestDialog();
            assertTrue(notice.isShowing());
            assertEquals("Извините, но данный раздел сейчас находится в разработке",
                    ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
            // An identity check that the same chooser is still the visible fragment after the
            // notice.
            assertTrue(hub.getVisibleFragment() == chooser);
            notice.dismiss();
        }

        // the seeded car's phone is +375 (code index 1): the shop opens the parts shop container
        open(hub).getView().findViewById(R.id.itemShop).performClick();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof OrderContainer);

        // any other code opens CreateOrderFull without a type, which shows NotAvailable
        HashMap<String, Object> map = new HashMap<>();
        map.put("car_id", 101);
        map.put("car_year", 2010);
        map.put("phone", "+79161234567");
        // This car is made current directly and is not added to the profile manager.
        DataManager.setProfile(API.get().saveCarProfile(map).execute().body().getCar());
        open(hub).getView().findViewById(R.id.itemShop).performClick();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof CreateOrderFull);
        assertEquals("Новая заявка", hub.getTitle().toString());
        // NotAvailable is looked up as the child fragment in the form's content container.
        Fragment shown = hub.getVisibleFragment().getChildFragmentManager().findFragmentById(R.id.content);
        assertTrue(shown instanceof NotAvailable);
    }
}
