/*
 * Tests the tow-truck route picker reached from the evacuation form. The AddressBook shadow
 * answers Geocoder lookups from two fixed places matched by substring, so typing part of a street
 * gives one suggestion in a popup. The test answers the start-from-here question, closes the hint,
 * and picks a start and an end address. It then checks that MapRoute returns both coordinates and
 * that the form shows the route text.
 */
package com.calsanor.setdriver.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.calsanor.setdriver.CreateOrder.CreateOrderFull;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.calsanor.setdriver.CreateOrder.CreateOrderFullTest.openForm;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.login;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.openHub;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.seedCar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tow-truck route: the evacuation form opens MapRoute, whose address fields look places up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = MapRouteTest.AddressBook.class)
public class MapRouteTest {

    /** The phone's geocoder, which this machine lacks: a few known places, found by a part of their line. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        /**
         * Reports a geocoder as present on this device.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Matches by a case-sensitive substring of the first address line and stops at max
            // entries; a name in neither line gives an empty list.
            List<Address> found = new ArrayList<>();
            for (Address a : new Address[]{place("ул. Ленина, 1", "Минск", 53.9001, 27.5590),
                    place("ул. Советская, 2", "Гродно", 53.6780, 23.8290)})
                if (a.getAddressLine(0).contains(name) && found.size() < max) found.add(a);
            return found;
        }

        private static Address place(String line, String city, double lat, double lng) {
            // Each place has one address line, a locality, the country and coordinates; the result
            // later has to carry exactly these coordinates.
            Address a = new Address(new Locale("ru"));
            a.setAddressLine(0, line);
            a.setLocality(city);
            a.setCountryName("Беларусь");
            a.setLatitude(lat);
            a.setLongitude(lng);
            return a;
        }
    }

    /** Types into an address field, waits for the lookup and picks the first place it offers. */
    private static void choose(MapRoute route, int field, String typed, String offered) {
        ((EditText) route.findViewById(field)).setText(typed);
        // Advances the main looper 800 ms past the typing, then drains the test server, before the
        // suggestion popup is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        TestServer.settle();
        // The popup checked is the application's latest ListPopupWindow, the one opened for this
        // field.
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        ListAdapter places = popup.getListView().getAdapter();
        // Exactly one suggestion, since each typed word matches one place in AddressBook.
        assertEquals(1, places.getCount());
        View row = places.getView(0, null, popup.getListView());
        assertEquals(offered, ((TextView) row.findViewById(R.id.textAddress)).getText().toString());
        // Picking row 0 fills the field with that place's address line.
        popup.performItemClick(0);
        TestServer.settle();
        assertEquals(offered, ((EditText) route.findViewById(field)).getText().toString());
    }

    @Test
    public void typedAddressesMakeTheRouteTheFormShows() throws Exception {
        login(seedCar());
        MenuScreen hub = openHub();
        CreateOrderFull full = openForm(hub, CreateOrderFull.TYPE_EVA);
        // textRout is the form's route row; tapping it starts MapRoute for a result.
        TextView road = full.getView().findViewById(R.id.textRout);
        road.performClick();
        Intent asked = shadowOf(hub).getNextStartedActivityForResult().intent;
        MapRoute route = Robolectric.buildActivity(MapRoute.class, asked).setup().get();
        TestServer.settle();

        // asked whether to start from here; yes shows the route hint (Alert), which OK closes
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The first dialog asks whether to use the current location.
        assertEquals(route.getString(R.string.title_use_geo), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.settle();
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        // Yes brings a new showing dialog, distinct from the question.
        assertTrue(hint != ask && hint.isShowing());
        assertEquals(route.getString(R.string.ui_route_hint), ((TextView) hint.findViewById(R.id.text)).getText().toString());
        hint.findViewById(R.id.buttonOk).performClick();
        TestServer.settle();
        assertFalse(hint.isShowing());

        choose(route, R.id.editFirst, "Ленина", "ул. Ленина, 1");
        // With only the start chosen, the next button stays hidden.
        assertEquals(View.GONE, route.findViewById(R.id.buttonNext).getVisibility());
        choose(route, R.id.editSecond, "Советская", "ул. Советская, 2");
        route.findViewById(R.id.buttonNext).performClick();
        assertTrue(route.isFinishing());

        Intent result = shadowOf(route).getResultIntent();
        // The result carries LatLng values equal to the AddressBook coordinates.
        assertEquals(new LatLng(53.9001, 27.5590), result.getParcelableExtra("start_position"));
        assertEquals(new LatLng(53.6780, 23.8290), result.getParcelableExtra("end_position"));
        shadowOf(hub).receiveResult(asked, Activity.RESULT_OK, result);
        TestServer.settle();
        // The route text starts with both address lines joined by a dash; passing the text as the
        // message shows it if the check fails.
        assertTrue(road.getText().toString(), road.getText().toString().startsWith("ул. Ленина, 1 — ул. Советская, 2"));
    }
}
