/*
 * Drives ChooseCity from the city row of the shop order form and checks the rows of its expandable
 * list. On the first opening the list shows a first header, the regional-centre header with two
 * cities, and a header for other cities. Grodno is chosen and returned to the form, and the form
 * then sends a request. When the form and the chooser are opened again, Grodno shows under the
 * first header and also stays in its regular group.
 */
package com.calsanor.setdriver.Activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calsanor.setdriver.CreateOrder.CreateOrderFull;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calsanor.setdriver.CreateOrder.CreateOrderFullTest.openForm;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.login;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.openHub;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.seedCar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ChooseCity from the parts form's city row: regional centres first time, the city sent last time on top after. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ChooseCityTest {

    /**
     * Each call opens a fresh shop-type form through openForm, so the second call shows the city
     * the form starts from.
     */
    private static View form(MenuScreen hub) {
        return openForm(hub, CreateOrderFull.TYPE_SHOP).getView();
    }

    private static String city(View form) {
        // The city row is a compound view; its title child holds the chosen city's name.
        return ((TextView) form.findViewById(R.id.textCity).findViewById(R.id.title)).getText().toString();
    }

    /** Opens ChooseCity from the form's city row; returns the screen and the intent it was asked with. */
    private static Object[] open(MenuScreen hub, View form) {
        form.findViewById(R.id.textCity).findViewById(R.id.root).performClick();
        // The chooser was started for a result; its intent is kept so the result can later be
        // delivered against it.
        Intent asked = shadowOf(hub).getNextStartedActivityForResult().intent;
        ChooseCity choose = Robolectric.buildActivity(ChooseCity.class, asked).setup().get();
        TestServer.settle();
        // Element 0 is the ChooseCity screen and element 1 the asking Intent; callers cast them
        // back.
        return new Object[]{choose, asked};
    }

    /** Headers and cities as the list shows them. */
    private static List<String> rows(ChooseCity choose) {
        ExpandableListView list = choose.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled out of view would be missing from the
        // list returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.textView15);
            // A row without textView15 is read from textView12; a row with neither would fail here
            // with a NullPointerException.
            if (t == null) t = list.getChildAt(i).findViewById(R.id.textView12);
            rows.add(t.getText().toString());
        }
        return rows;
    }

    @Test
    public void theCitySentLastTimeComesFirst() throws Exception {
        login(seedCar());
        MenuScreen hub = openHub();
        View form = form(hub);
        Object[] first = open(hub, form);
        ChooseCity choose = (ChooseCity) first[0];
        assertEquals(Arrays.asList("Популярные", "Областные центры", "Минск", "Гродно", "Другие города"), rows(choose));

        ExpandableListView list = choose.findViewById(R.id.list);
        int grodno = rows(choose).indexOf("Гродно");
        // The click uses the Grodno row's flat position and the id the list reports for that
        // position.
        list.performItemClick(list.getChildAt(grodno), grodno, list.getItemIdAtPosition(grodno));
        assertTrue(choose.isFinishing());
        // The hub gets the result by hand, matched to the intent the form asked with.
        shadowOf(hub).receiveResult((Intent) first[1], Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        TestServer.settle();
        assertEquals("Гродно", city(form));
        ViewGroup details = form.findViewById(R.id.listDetails);
        ((EditText) details.getChildAt(0).findViewById(R.id.editText)).setText("Масляный фильтр");
        form.findViewById(R.id.buttonSave).performClick();
        TestServer.settle();

        // a new request starts from Grodno, which the list offers on top
        View again = form(hub);
        assertEquals("Гродно", city(again));
        ChooseCity next = (ChooseCity) open(hub, again)[0];
        // Grodno now appears twice: once right after the first header, and again among the
        // regional centres.
        assertEquals(Arrays.asList("Популярные", "Гродно", "Областные центры", "Минск", "Гродно", "Другие города"), rows(next));
    }
}
