/*
 * Drives the tyre-buying request form end to end: it logs in a seeded car, opens the form from the
 * hub, fills the size fields, two list choices, a note, a radio option and the city, saves, and
 * then reads the request back both through the app API and as raw JSON from TestServer. The public
 * helpers stored, pick and chooseMinsk can be reused by other tests. pick needs the
 * CreateOrderFull that hosts the lists. chooseMinsk needs the hub that started ChooseCity for a
 * result.
 */
package com.calsanor.setdriver.CreateOrder.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calsanor.setdriver.Activity.ChooseCity;
import com.calsanor.setdriver.Fragment.ChooseInList;
import com.calsanor.setdriver.CreateOrder.CreateOrderFull;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Orders.OrdersList;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.Utils.ui.MSpinner;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import static com.calsanor.setdriver.CreateOrder.CreateOrderFullTest.openForm;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.login;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.openHub;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.seedCar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tyre form as CreateOrderFull builds it for its type: sizes, brand, class, city and text, sent to the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CreateBuyWheelOrderTest {

    /** The request as the stand-in keeps it, with every field it stored. */
    public static JsonObject stored(int id) throws Exception {
        // Reads the answers endpoint for the request id from TestServer; try-with-resources closes
        // the stream even when parsing fails.
        try (InputStream in = new URL(TestServer.get().url() + "api/v1/requests/" + id + "/answers").openStream()) {
            // The body is decoded as UTF-8 and must be a JSON object holding a "request" object,
            // otherwise Gson throws here rather than at a later field check.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("request");
        }
    }

    /** Opens a form's list, which the form shows in its host's child fragments, and taps the item. */
    public static void pick(CreateOrderFull full, View form, int spinner, String item) {
        ((MSpinner) form.findViewById(spinner)).findViewById(R.id.root).performClick();
        // Settles after the tap so the ChooseInList fragment is added and its rows are laid out
        // before they are searched.
        TestServer.settle();
        // Only ChooseInList children of the form's host are searched, in order, and the first row
        // whose text equals item exactly is tapped.
        for (Fragment f : full.getChildFragmentManager().getFragments())
            if (f instanceof ChooseInList) {
                RecyclerView list = f.getView().findViewById(R.id.list);
                // Only laid-out children are visited, so an entry below the visible area would not
                // be found; the tall h2000dp screen set on the class keeps the rows laid out.
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView t = list.getChildAt(i).findViewById(R.id.text1);
                    if (item.equals(t.getText().toString())) {
                        t.performClick();
                        TestServer.settle();
                        return;
                    }
                }
            }
        // Reached when no ChooseInList row holds the text, so a renamed or missing entry fails
        // with its name.
        throw new AssertionError("no entry " + item);
    }

    /** Picks Minsk in ChooseCity, opened from the form's city row. */
    public static void chooseMinsk(MenuScreen hub, View form) {
        form.findViewById(R.id.textCity).findViewById(R.id.root).performClick();
        // The city row starts ChooseCity for a result from the hub; this returns that request so
        // the same intent can be replayed.
        Intent asked = shadowOf(hub).getNextStartedActivityForResult().intent;
        // ChooseCity is built from the exact intent the hub sent, so any extras the form put on it
        // reach the city list.
        ChooseCity choose = Robolectric.buildActivity(ChooseCity.class, asked).setup().get();
        TestServer.settle();
        ExpandableListView cities = choose.findViewById(R.id.list);
        // Every visible group row whose textView15 reads the city name is clicked; rows without
        // that view are skipped by the null check, and the loop does not stop at the first match.
        for (int i = 0; i < cities.getChildCount(); i++) {
            TextView t = cities.getChildAt(i).findViewById(R.id.textView15);
            if (t != null && "Минск".contentEquals(t.getText()))
                cities.performItemClick(cities.getChildAt(i), i, cities.getItemIdAtPosition(i));
        }
        // The chooser's result intent is handed back to the hub with RESULT_OK, which is how the
        // form receives the city.
        shadowOf(hub).receiveResult(asked, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        TestServer.settle();
    }

    @Test
    public void tyresBySizeAreSentWithTheirFields() throws Exception {
        CarProfile car = login(seedCar());
        MenuScreen hub = openHub();
        CreateOrderFull full = openForm(hub, CreateOrderFull.TYPE_BUY_WHEEL);
        assertEquals("Покупка шин", hub.getTitle().toString());
        View form = full.getView();

        ((ViewGroup) form.findViewById(R.id.tab_container)).getChildAt(2).performClick();
        // The third tab (index 2) switches to the size-based layout, whose container ll_2 must be
        // visible.
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_2).getVisibility());
        ((EditText) form.findViewById(R.id.editTextOuter)).setText("16");
        ((EditText) form.findViewById(R.id.editTextTread)).setText("205");
        ((EditText) form.findViewById(R.id.editTextLanding)).setText("55");
        // The summary reads width/height R diameter: tread 205, landing 55 and outer 16 give
        // 205/55 R16.
        assertEquals("205/55 R16", ((TextView) form.findViewById(R.id.resultWheel)).getText().toString());
        pick(full, form, R.id.spinnerBrand, "Nokian");
        pick(full, form, R.id.spinnerClass, "Средний");
        ((EditText) form.findViewById(R.id.editText)).setText("Зимние, комплект");
        // radioButton2 is the option behind the stored flags asserted at the end: can_used 1 and
        // only_used 0.
        form.findViewById(R.id.radioButton2).performClick();

        chooseMinsk(hub, form);
        form.findViewById(R.id.buttonSave).performClick();
        TestServer.settle();

        assertTrue(hub.getVisibleFragment() instanceof OrdersList);
        HashMap<String, Object> mine = new HashMap<>();
        mine.put("car_profile", car.getId());
        // The car's requests are listed through the app API, and the newest is expected at index
        // 0.
        Request sent = API.get().getOrders(mine).execute().body().getRequests().get(0);
        assertEquals(Request.TYPE_TYRES, sent.getType());
        assertEquals("Зимние, комплект", sent.getText());
        assertEquals("Минск", sent.getCity());
        // Fields the Request model does not carry are checked in the raw stored JSON.
        JsonObject q = stored(sent.getId());
        assertEquals(16, q.get("diameter").getAsInt());
        assertEquals(205, q.get("width").getAsInt());
        assertEquals(55, q.get("height").getAsInt());
        assertEquals("Nokian", q.get("brand").getAsString());
        // The class picked as Средний is stored as middle.
        assertEquals("middle", q.get("class").getAsString());
        assertEquals(1, q.get("can_used").getAsInt());
        assertEquals(0, q.get("only_used").getAsInt());
    }
}
