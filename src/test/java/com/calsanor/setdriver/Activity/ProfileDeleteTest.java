/*
 * Checks both ways a car profile is removed from the StartScreen picker. Two cars are saved
 * through the API and added to the local profile manager. Only the newer one gets a creation-time
 * setting, so its delete button opens the ChooseDelete dialog, where full deletion removes it from
 * the phone and from the server. The older one has no such setting and is removed from the phone
 * at once, while it stays on the server.
 */
package com.calsanor.setdriver.Activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Fragment.ChooseDelete;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.managers.SettingManager;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static com.calsanor.setdriver.Activity.CreateProfileTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProfileDeleteTest {

    /** A car saved on the server and kept on this phone. */
    public static CarProfile stored(String vin) throws Exception {
        // Called before the helper makes any API request.
        TestServer.get();
        // the picker shows each car's photo through Picasso
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The car id and year are fixed and only the VIN differs, so the two calls in the test are
        // told apart by VIN.
        HashMap<String, Object> map = new HashMap<>();
        map.put("car_id", 101);
        map.put("car_year", 2010);
        map.put("vin", vin);
        // The car from the server's reply, with its assigned id, is the one stored locally and
        // returned.
        CarProfile car = API.get().saveCarProfile(map).execute().body().getCar();
        NewCarProfileManager.getManager().addOrUpdate(car);
        return car;
    }

    /** The row of the picker that shows this car, or null. */
    static View row(RecyclerView list, CarProfile car) {
        // Only laid-out children are searched, so the tall qualifier matters here; contains is
        // used because the VIN text may hold more than the VIN.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView vin = list.getChildAt(i).findViewById(R.id.textVin);
            if (vin.getText().toString().contains(car.getVin())) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean onServer(CarProfile car) throws Exception {
        // Reads isFinded from the findCar reply for this VIN.
        return API.get().findCar(car.getVin()).execute().body().isFinded();
    }

    @Test
    public void aProfileIsDeletedOnThePhoneOnlyOrAlsoOnTheServer() throws Exception {
        CarProfile older = stored("DELTEST0000000001"), fresh = stored("DELTEST0000000002");
        // the new one was created a moment ago, as CreateProfile notes it: full deletion is offered
        SettingManager.set("prefix" + fresh.getId(), System.currentTimeMillis());
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        // settle is imported from CreateOrderFull's sibling test CreateProfileTest and runs after
        // each step before the list is read.
        settle();
        RecyclerView list = start.findViewById(R.id.list);

        row(list, fresh).findViewById(R.id.ll_delete).performClick();
        settle();
        ChooseDelete dialog = null;
        // The dialog is found among the activity's fragments by type; if it was not shown, dialog
        // stays null and the next line throws.
        for (Fragment f : start.getSupportFragmentManager().getFragments())
            if (f instanceof ChooseDelete) dialog = (ChooseDelete) f;
        ((RadioButton) dialog.getView().findViewById(R.id.radioFullDelete)).performClick();
        dialog.getView().findViewById(R.id.buttonSave).performClick();
        settle();
        assertEquals(start.getString(R.string.toast_delete_good), ShadowToast.getTextOfLatestToast());
        assertNull(row(list, fresh));
        // A position of -1 means the manager no longer holds a profile with this id.
        assertEquals(-1, NewCarProfileManager.getManager().getPosition(fresh.getId()));
        // Full deletion also reached the server, so findCar no longer finds the VIN.
        assertFalse(onServer(fresh));

        // the older one can only be forgotten on this phone: no choice is asked
        row(list, older).findViewById(R.id.ll_delete).performClick();
        settle();
        assertNull(row(list, older));
        assertEquals(-1, NewCarProfileManager.getManager().getPosition(older.getId()));
        // Still found on the server, so only the local copy was removed.
        assertTrue(onServer(older));
    }
}
