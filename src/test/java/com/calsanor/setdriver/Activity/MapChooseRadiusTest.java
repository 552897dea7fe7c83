/*
 * Follows the service form's map choice from start to end. The form opens MapChooseRadius for a
 * result with type service. That screen refuses to save with no point, then takes a map click, a
 * seek-bar radius and a repair type, and returns them. Once the result reaches the hub, the form
 * shows the radius and sends the request. The test then reads the request back from the server,
 * filtered by the car's profile id.
 */
package com.calsanor.setdriver.Activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calsanor.setdriver.CreateOrder.CreateOrderFull;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.Utils.ui.MSpinner;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static com.calsanor.setdriver.CreateOrder.CreateOrderFullTest.openForm;
import static com.calsanor.setdriver.Activity.CreateProfileTest.pick;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.login;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.openHub;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.seedCar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service form's "on the map" choice: a point, a radius and the repair type, picked in MapChooseRadius. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MapChooseRadiusTest {

    @Test
    public void aPointAndRadiusOnTheMapPlaceTheServiceRequest() throws Exception {
        CarProfile car = login(seedCar());
        MenuScreen hub = openHub();
        CreateOrderFull full = openForm(hub, CreateOrderFull.TYPE_STO);
        View form = full.getView();
        Button onMap = form.findViewById(R.id.chooseOnMap);
        onMap.performClick();
        // The asking intent is kept; it carries the type and later pairs the result with the
        // request.
        Intent asked = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals("service", asked.getStringExtra("type"));
        MapChooseRadius choose = Robolectric.buildActivity(MapChooseRadius.class, asked).setup().get();
        TestServer.settle();

        // nothing marked yet: refused
        choose.findViewById(R.id.buttonSave).performClick();
        assertEquals(choose.getString(R.string.toast_choose_coordinates), ShadowToast.getTextOfLatestToast());
        // getMapAsync hands the map to a callback; the one-element array lets the lambda keep it,
        // and settle() lets that callback run.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) choose.getSupportFragmentManager().findFragmentById(R.id.mapContainer)).getMapAsync(m -> map[0] = m);
        TestServer.settle();
        // A map click places the marker at that point.
        map[0].clickMap(new LatLng(53.91, 27.57));
        ((SeekBar) choose.findViewById(R.id.seekBar)).setProgress(9);
        assertEquals("Радиус: 10 км", ((TextView) choose.findViewById(R.id.textRadius)).getText().toString());
        // There is one circle, drawn around the clicked point.
        assertEquals(1, map[0].getCircles().size());
        assertEquals(10000, map[0].getCircles().get(0).getRadius(), 0.1);
        assertEquals(new LatLng(53.91, 27.57), map[0].getMarkers().get(0).getPosition());
        pick(choose, (MSpinner) choose.findViewById(R.id.spinnerType), "Ходовая часть");
        choose.findViewById(R.id.buttonSave).performClick();
        assertTrue(choose.isFinishing());

        // Delivering the result by hand updates the map button's label to the chosen radius.
        shadowOf(hub).receiveResult(asked, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        TestServer.settle();
        assertEquals("Радиус 10 км", onMap.getText().toString());
        ((EditText) form.findViewById(R.id.editText)).setText("Стучит подвеска");
        form.findViewById(R.id.buttonSave).performClick();
        TestServer.settle();

        assertEquals("Заявка создана", ShadowToast.getTextOfLatestToast());
        HashMap<String, Object> mine = new HashMap<>();
        mine.put("car_profile", car.getId());
        // The car's requests are fetched synchronously with a car_profile filter; the first one is
        // the request just sent.
        Request sent = API.get().getOrders(mine).execute().body().getRequests().get(0);
        assertEquals("Стучит подвеска", sent.getText());
        assertEquals("Минск", sent.getCity());
    }
}
