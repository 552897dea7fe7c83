/*
 * Walks the parts request form of CreateOrderFull inside MenuScreen from an empty form to a stored
 * request. The car found by VIN is made the current profile, and its requests on the server are
 * counted first so later checks compare against that count. Saving is refused first without a
 * city, then with a city but no description, and neither refusal adds a request. With Minsk picked
 * in ChooseCity and the text restored, saving creates a parts request, shows OrdersList and lists
 * the request there.
 */
package com.calsanor.setdriver.CreateOrder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Activity.ChooseCity;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Orders.OrdersList;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop request form as CreateOrderFull builds it for the shop type, sending to the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CreateOrderFullTest {

    /** Opens a request form in the hub as CreateOrderFull builds it for the type. */
    public static CreateOrderFull openForm(MenuScreen hub, int type) {
        // setType comes before activateFragment, so the type is in place when the fragment is
        // shown.
        CreateOrderFull full = new CreateOrderFull();
        full.setType(type);
        hub.activateFragment(full);
        TestServer.settle();
        return full;
    }

    private static List<Request> requests(CarProfile car) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("car_profile", car.getId());
        // Lists the requests the server holds for this car_profile id; counting them shows whether
        // a save reached the server.
        return API.get().getOrders(map).execute().body().getRequests();
    }

    @Test
    public void shopFormRefusesWithoutCityThenSendsAndListsTheRequest() throws Exception {
        TestServer.get();
        CarProfile car = API.get().findCar("XV1AB23CD4E000001").execute().body().getCar();
        NewCarProfileManager.getManager().addOrUpdate(car);
        DataManager.setProfile(car);
        // The count is taken first, so requests left for this car by earlier tests do not break
        // the checks.
        int before = requests(car).size();
        MenuScreen hub = Robolectric.buildActivity(MenuScreen.class).setup().get();
        TestServer.settle();
        CreateOrderFull full = openForm(hub, TypeOfCreateOrder.TYPE_SHOP);
        assertEquals("Запчасти", hub.getTitle().toString());

        View form = full.getView();
        // The first child of listDetails holds the description field filled in here.
        ViewGroup details = form.findViewById(R.id.listDetails);
        ((EditText) details.getChildAt(0).findViewById(R.id.editText)).setText("Передние тормозные колодки");
        // no city yet: refused with the code's toast, nothing reaches the stand-in
        form.findViewById(R.id.buttonSave).performClick();
        TestServer.settle();
        assertEquals("Выберите город", ShadowToast.getTextOfLatestToast());
        assertEquals(before, requests(car).size());

        // the city row opens ChooseCity; picking Minsk there comes back to the form
        form.findViewById(R.id.textCity).findViewById(R.id.root).performClick();
        // The city row started ChooseCity for a result, and that recorded intent builds the
        // ChooseCity used below so its reply can be routed back.
        Intent asked = shadowOf(hub).getNextStartedActivityForResult().intent;
        ChooseCity choose = Robolectric.buildActivity(ChooseCity.class, asked).setup().get();
        TestServer.settle();
        ExpandableListView cities = choose.findViewById(R.id.list);
        boolean picked = false;
        // Only laid-out children are scanned; the loop stops once Minsk is clicked, and picked
        // stays false if Minsk is not on screen.
        for (int i = 0; i < cities.getChildCount() && !picked; i++) {
            TextView t = cities.getChildAt(i).findViewById(R.id.textView15);
            if (t != null && "Минск".contentEquals(t.getText())) {
                // performItemClick needs the flat list position, so the child index is shifted by
                // the first visible position; with first visible 0 and Minsk as child 3, flat is
                // 3.
                int flat = cities.getFirstVisiblePosition() + i;
                cities.performItemClick(cities.getChildAt(i), flat, cities.getItemIdAtPosition(flat));
                picked = true;
            }
        }
        assertTrue(picked);
        assertTrue(choose.isFinishing());
        // The result ChooseCity set before finishing is handed back to the hub, after which the
        // city row shows Minsk.
        shadowOf(hub).receiveResult(asked, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        TestServer.settle();
        assertEquals("Минск", ((TextView) form.findViewById(R.id.textCity).findViewById(R.id.title)).getText().toString());

        // a city without a description is refused too
        EditText text = details.getChildAt(0).findViewById(R.id.editText);
        // Clearing the text while a city is chosen tests the missing-description refusal on its
        // own.
        text.setText("");
        form.findViewById(R.id.buttonSave).performClick();
        TestServer.settle();
        assertEquals("Опишите, что нужно", ShadowToast.getTextOfLatestToast());
        assertEquals(before, requests(car).size());

        text.setText("Передние тормозные колодки");
        form.findViewById(R.id.buttonSave).performClick();
        TestServer.settle();

        assertEquals("Заявка создана", ShadowToast.getTextOfLatestToast());
        // The new request is expected at index 0 of the server's list.
        Request stored = requests(car).get(0);
        assertEquals(before + 1, requests(car).size());
        // The TYPE_SHOP form stores a TYPE_PARTS request.
        assertEquals(Request.TYPE_PARTS, stored.getType());
        assertEquals("Передние тормозные колодки", stored.getText());
        assertEquals("Минск", stored.getCity());
        assertTrue(hub.getVisibleFragment() instanceof OrdersList);
        RecyclerView list = hub.getVisibleFragment().getView().findViewById(R.id.list);
        // placed orders of other tests may be dated later and come first
        boolean shown = false;
        // Every laid-out row is checked, and contentEquals compares the row's CharSequence without
        // converting it.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.textText);
            shown |= t != null && "Описание: Передние тормозные колодки".contentEquals(t.getText());
        }
        assertTrue(shown);
    }
}
