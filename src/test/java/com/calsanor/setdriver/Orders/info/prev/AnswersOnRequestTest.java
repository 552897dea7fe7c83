/*
 * Opens the answers to a parts request in the hub and follows them from the list to the map and on
 * to the shop. A new car is set as the profile and a request is created for it before MenuScreen
 * is built, and the answers fragment receives the request through setOrderBorder with 0. The list
 * must hold one shop with its cost, the map one marker, and a click on that marker's info window
 * must lead to ShopScreen.
 */
package com.calsanor.setdriver.Orders.info.prev;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Activity.MapShopAnswers;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Fragment.MMap;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Shop.ShopScreen;
import com.calsanor.setdriver.TestServer;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.calsanor.setdriver.Orders.OrdersListTest.request;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.newCar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnswersOnRequestTest {

    @Test
    public void showsShopAnswersInListAndOnMap() throws Exception {
        TestServer.get();
        CarProfile car = newCar();
        DataManager.setProfile(car);
        Request request = request(car, "parts", "тормозные колодки");

        MenuScreen menu = Robolectric.buildActivity(MenuScreen.class).setup().get();
        menu.activateFragment(new AnswersOnRequest().setOrderBorder(request, 0));
        TestServer.settle();
        AnswersOnRequest answers = (AnswersOnRequest) menu.getVisibleFragment();
        RecyclerView list = answers.getView().findViewById(R.id.list);
        // the one parts shop of the request's city answers with its matching offer
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("№1 АвтоДеталь", ((TextView) list.getChildAt(0).findViewById(R.id.textName)).getText().toString());
        // Only the prefix 45 is checked, so whatever follows it in the cost text does not affect
        // the test.
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.textCost)).getText().toString().startsWith("45"));

        answers.getView().findViewById(R.id.buttonMap).performClick();
        TestServer.settle();
        assertTrue(menu.getVisibleFragment() instanceof MapShopAnswers);
        // The map fragment is found by its container id in the activity's fragment manager, and
        // its markers are read only after the map screen has settled.
        MMap mapView = (MMap) menu.getSupportFragmentManager().findFragmentById(R.id.mapContainer);
        List<Marker> markers = mapView.googleMap.getMarkers();
        assertEquals(1, markers.size());
        mapView.googleMap.clickInfoWindow(markers.get(0));
        TestServer.settle();
        assertTrue(menu.getVisibleFragment() instanceof ShopScreen);
    }
}
