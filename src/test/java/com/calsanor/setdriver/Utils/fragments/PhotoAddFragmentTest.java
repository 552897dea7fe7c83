/*
 * Drives the service-request form end to end against the stub server. The place and repair type
 * come back from a separately built MapChooseRadius activity, the description is typed, and a
 * gallery picture is fed in through PhotoUtilsTest.pickFromGallery before Save sends everything.
 * Each step that reaches the server or posts to the main thread is followed by
 * TestServer.settle(). The result is checked three ways: by the toasts shown, by the request the
 * server now lists for the car, and by the row in the orders list the hub switches to.
 */
package com.calsanor.setdriver.Utils.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Activity.MapChooseRadius;
import com.calsanor.setdriver.CreateOrder.CreateOrderFull;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Orders.OrdersList;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.Utils.ui.MSpinner;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.PicassoProvider;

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
import static com.calsanor.setdriver.Utils.PhotoUtilsTest.pickFromGallery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo picked on the service form goes to the stand-in with the request (createOrder, then sendRequestPhoto). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PhotoAddFragmentTest {

    @Test
    public void aPickedPhotoIsSentWithTheRequest() throws Exception {
        // Picasso takes its context from this provider, so registering it lets the form's
        // thumbnails load under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // login returns the seeded car, whose id later selects this car's requests on the server.
        CarProfile car = login(seedCar());
        MenuScreen hub = openHub();
        shadowOf(hub.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CreateOrderFull full = openForm(hub, CreateOrderFull.TYPE_STO);
        View form = full.getView();

        // the place and repair type, picked on the map
        form.findViewById(R.id.chooseOnMap).performClick();
        // The map chooser is started for result from the hub. Its intent is kept both to build the
        // chooser with the same extras and to route the answer back.
        Intent asked = shadowOf(hub).getNextStartedActivityForResult().intent;
        MapChooseRadius choose = Robolectric.buildActivity(MapChooseRadius.class, asked).setup().get();
        TestServer.settle();
        // A one-element array is used because the lambda can only write through an effectively
        // final variable. getMapAsync delivers the map through the looper, which is why the settle
        // follows.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) choose.getSupportFragmentManager().findFragmentById(R.id.mapContainer)).getMapAsync(m -> map[0] = m);
        TestServer.settle();
        // Tapping the map sets the place. The spinner and Save then fill the chooser's result
        // intent, and receiveResult hands it back to the hub as if the chooser had finished.
        map[0].clickMap(new LatLng(53.91, 27.57));
        pick(choose, (MSpinner) choose.findViewById(R.id.spinnerType), "Ходовая часть");
        choose.findViewById(R.id.buttonSave).performClick();
        shadowOf(hub).receiveResult(asked, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        TestServer.settle();
        ((EditText) form.findViewById(R.id.editText)).setText("Скрип при повороте, фото колеса");

        // the photo, picked from the gallery, shows on the form
        form.findViewById(R.id.imagePhoto).performClick();
        // The imagePhoto click started the picker, and this answers it with a real JPEG file.
        pickFromGallery(hub);
        TestServer.settle();
        LinearLayout images = form.findViewById(R.id.ll_images);
        assertEquals(View.VISIBLE, images.getVisibility());
        // A single child in ll_images is the one picked picture.
        assertEquals(1, images.getChildCount());

        form.findViewById(R.id.buttonSave).performClick();
        TestServer.settle();

        // showedToast matches any toast shown during the test. The image message can therefore
        // come earlier than the creation toast, which is checked as the latest.
        assertTrue(ShadowToast.showedToast(hub.getString(R.string.toast_all_image_add)));
        assertEquals("Заявка создана", ShadowToast.getTextOfLatestToast());
        HashMap<String, Object> mine = new HashMap<>();
        mine.put("car_profile", car.getId());
        // The request is read back from the server, filtered by car_profile, and the first listed
        // request is taken as the one just sent. Its single image shows that the photo upload went
        // through.
        Request sent = API.get().getOrders(mine).execute().body().getRequests().get(0);
        assertEquals("Скрип при повороте, фото колеса", sent.getText());
        assertEquals(1, sent.getImages().size());
        assertTrue(hub.getVisibleFragment() instanceof OrdersList);
        RecyclerView list = hub.getVisibleFragment().getView().findViewById(R.id.list);
        // Only rows the RecyclerView has created are children, and the h2000dp screen height
        // leaves room for them. The row's description carries an "Описание: " prefix.
        boolean shown = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.textText);
            shown |= t != null && "Описание: Скрип при повороте, фото колеса".contentEquals(t.getText());
        }
        assertTrue(shown);
    }
}
