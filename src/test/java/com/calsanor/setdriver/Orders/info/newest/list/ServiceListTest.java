/*
 * Checks the car's service book from two sides. The first test loads a car through the API, makes
 * it the current profile, writes one entry by hand with a date, mileage, base price and one item,
 * and expects that entry both right after saving and after the activity is recreated. The second
 * opens the entry screen for a placed order emptied of its items and checks that the item dialog
 * prices in BYN and can still be cancelled after recreation. Three helpers find the item dialog,
 * wait for the book to be listed, and check the entry's row.
 */
package com.calsanor.setdriver.Orders.info.newest.list;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.PlacedOrderItem;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.Orders.info.newest.add.AddInService;
import com.calsanor.setdriver.Orders.info.newest.add.AddItemAlert;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.calsanor.setdriver.Orders.info.newest.OrderInfoTest.placeOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ServiceListTest {

    @Test
    public void anEntryAddedByHandStaysInTheServiceBook() throws Exception {
        TestServer.get();
        // The car is fetched, stored in the profile manager and set in DataManager before
        // MenuScreen is built, so the activity is created with this profile in place.
        CarProfile car = API.get().findCar("XV1AB23CD4E000001").execute().body().getCar();
        NewCarProfileManager.getManager().addOrUpdate(car);
        DataManager.setProfile(car);
        ActivityController<MenuScreen> controller = Robolectric.buildActivity(MenuScreen.class).setup();
        MenuScreen hub = controller.get();
        TestServer.settle();

        hub.activateFragment(new ServiceList());
        TestServer.settle();
        hub.findViewById(R.id.add).performClick();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof AddInService);

        hub.findViewById(R.id.editDate).performClick();
        TestServer.settle();
        DatePickerDialog picker = (DatePickerDialog) hub.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // The listener is called directly with a zero-based month, so 2 comes out as 03 in the
        // row's date; dismiss() then closes the picker, which the direct call leaves open.
        picker.getOnDateSetListener().onDateSet(picker, 2026, 2, 14);
        picker.dismiss();
        ((EditText) hub.findViewById(R.id.editDistance)).setText("120000");
        ((EditText) hub.findViewById(R.id.editPrice)).setText("30");

        hub.findViewById(R.id.addItem).performClick();
        TestServer.settle();
        View dialog = null;
        for (Fragment f : hub.getSupportFragmentManager().getFragments())
            if (f instanceof AddItemAlert) dialog = f.getView();
        ((EditText) dialog.findViewById(R.id.editName)).setText("Замена масла");
        ((EditText) dialog.findViewById(R.id.editCount)).setText("2");
        ((EditText) dialog.findViewById(R.id.editPrice)).setText("25.5");
        // Saving adds one line to the entry form's list; its count 2 and price 25.5 are what the
        // row later shows as 51.
        dialog.findViewById(R.id.buttonSave).performClick();
        TestServer.settle();
        assertEquals(1, ((ListView) hub.getVisibleFragment().getView().findViewById(R.id.list)).getAdapter().getCount());

        // The same add id, now on the entry screen, stores the entry and goes back to the book, as
        // the ServiceList check after the wait confirms.
        hub.findViewById(R.id.add).performClick();
        settleUntilListed(hub);
        assertTrue(hub.getVisibleFragment() instanceof ServiceList);
        assertEntry(hub);

        // recreate() destroys the activity and builds a new one, as on rotation, so the same
        // assertions show that the entry outlives the first activity.
        controller.recreate();
        settleUntilListed(controller.get());
        assertTrue(controller.get().getVisibleFragment() instanceof ServiceList);
        assertEntry(controller.get());
    }

    @Test
    public void aServiceByHandForAnOrderWithoutItemsIsPricedInBynAndCancelledAfterRotation() throws Exception {
        PlacedOrderItem order = placeOrder(1);
        // Clearing the placed order's items hands the entry screen an order with nothing in it.
        order.items.clear();
        ActivityController<MenuScreen> controller = Robolectric.buildActivity(MenuScreen.class).setup();
        TestServer.settle();
        controller.get().activateFragment(new AddInService().setOrder(order));
        TestServer.settle();
        controller.get().findViewById(R.id.addItem).performClick();
        TestServer.settle();
        assertEquals(controller.get().getString(R.string.ui_label_service_price_for_one, "BYN"),
                ((TextView) alert(controller.get()).getView().findViewById(R.id.titlePrice)).getText().toString());

        // alert() is called on controller.get() each time, because recreate() replaces the
        // activity together with its fragments.
        controller.recreate();
        TestServer.settle();
        alert(controller.get()).getView().findViewById(R.id.buttonCancel).performClick();
        TestServer.settle();
        // A null here means the cancel button removed the dialog from the fragment manager.
        assertNull(alert(controller.get()));
    }

    /**
     * Returns the first AddItemAlert attached to the activity's fragment manager, or null when
     * there is none.
     */
    private static AddItemAlert alert(MenuScreen hub) {
        for (Fragment f : hub.getSupportFragmentManager().getFragments())
            if (f instanceof AddItemAlert) return (AddItemAlert) f;
        return null;
    }

    /** The book is written and read on AsyncTask threads; waits for the list to come back. */
    private static void settleUntilListed(MenuScreen hub) {
        // At most 20 rounds of settle(); it returns as soon as ServiceList is visible with a view
        // and at least one row, and on running out it returns quietly, leaving the failure to the
        // assertions that follow.
        for (int i = 0; i < 20; i++) {
            TestServer.settle();
            if (hub.getVisibleFragment() instanceof ServiceList && hub.getVisibleFragment().getView() != null
                    && ((RecyclerView) hub.getVisibleFragment().getView().findViewById(R.id.list)).getChildCount() > 0)
                return;
        }
    }

    /**
     * Checks the single entry's row: the item line is count times price, 2 × 25.5 = 51, and the
     * total adds the entry's own price, 51 + 30 = 81.
     */
    private static void assertEntry(MenuScreen hub) {
        RecyclerView list = hub.getVisibleFragment().getView().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("14.03.2026", ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals("Пробег: 120000 км", ((TextView) row.findViewById(R.id.distance)).getText().toString());
        assertEquals("Замена масла x2 — 51 BYN", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals("Итого: 81 BYN", ((TextView) row.findViewById(R.id.fullPrice)).getText().toString());
    }
}
