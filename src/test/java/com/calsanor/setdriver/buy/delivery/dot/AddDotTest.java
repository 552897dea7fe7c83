/*
 * Places an order for pickup at a point chosen on a map, starting from a checkout prepared by
 * PurchaseCompletionTest's helpers. The delivery screen's second tab leads to a map screen whose
 * FMMapDot child holds the map. Tapping a marker fills in the point's title, and choosing it
 * returns to checkout. The test then checks the 45.6 total, picks a pickup date in the date
 * dialog, and reads the placed order's row in the orders list.
 */
package com.calsanor.setdriver.buy.delivery.dot;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.PlacedOrderItem;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.MenuScreen.MenuScreenTest;
import com.calsanor.setdriver.Orders.OrdersList;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.Utils.ui.TabsView;
import com.calsanor.setdriver.buy.PurchaseCompletion;
import com.calsanor.setdriver.buy.delivery.DeliveryContainer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainerTest.row;
import static com.calsanor.setdriver.buy.PurchaseCompletionTest.checkout;
import static com.calsanor.setdriver.buy.PurchaseCompletionTest.pay;
import static com.calsanor.setdriver.buy.PurchaseCompletionTest.recipient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A pickup point chosen on the map at checkout, and the order placed there. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AddDotTest {

    /**
     * Reads a TextView's text from the fragment's view; the view must exist and the id must belong
     * to a TextView.
     */
    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void orderPickedUpAtAPointShowsInTheRequests() throws Exception {
        PurchaseCompletion checkout = checkout(MenuScreenTest.seedCar());
        MenuScreen hub = (MenuScreen) checkout.getActivity();
        recipient(checkout, "Иванов", "Иван");
        pay(checkout, "Наличными при получении");
        checkout.getView().findViewById(R.id.deliveryButton).performClick();
        TestServer.settle();
        DeliveryContainer delivery = (DeliveryContainer) hub.getVisibleFragment();
        ((TabsView) delivery.getView().findViewById(R.id.tabs)).setSelectedInd(1, true);
        TestServer.settle();
        delivery.getView().findViewById(R.id.addItem).performClick();
        TestServer.settle();

        // the map opens on Minsk with the pickup points around it; one is tapped and chosen
        AddDot add = (AddDot) hub.getVisibleFragment();
        GoogleMap map = null;
        for (Fragment f : add.getChildFragmentManager().getFragments())
            if (f instanceof FMMapDot) map = ((FMMapDot) f).googleMap;
        Marker point = null;
        // The marker is matched by its title; if none matches, point stays null.
        for (Marker m : map.getMarkers())
            if ("Пункт выдачи Немига".equals(m.getTitle())) point = m;
        map.clickMarker(point);
        // Tapping the marker shows that point's title on the screen.
        assertEquals("Пункт выдачи Немига", text(add, R.id.shopTitle));
        add.getView().findViewById(R.id.deliveryButton).performClick();
        TestServer.settle();

        assertTrue(hub.getVisibleFragment() == checkout);
        assertEquals("Пункт выдачи Немига", text(checkout, R.id.deliverySubInfo));
        assertEquals(View.VISIBLE, checkout.getView().findViewById(R.id.timeBlock).getVisibility());
        // Pickup adds no delivery fee, so the total is the discounted 45.6.
        assertEquals("Оформить заказ в отделение за 45.6 BYN", text(checkout, R.id.createOrder));

        // the pickup date: tomorrow at the earliest, a day some days ahead chosen in the picker
        checkout.getView().findViewById(R.id.dateButton).performClick();
        // The date button opens a DatePickerDialog, which is the latest dialog shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance(), tomorrow = Calendar.getInstance(), later = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        later.add(Calendar.DAY_OF_YEAR, 5);
        // Setting today's date and reading back tomorrow's day shows that the picker's earliest
        // date is tomorrow, so today cannot be chosen.
        picker.getDatePicker().updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
        // A day five days ahead is chosen and confirmed; the button then shows it as dd.MM.yyyy.
        picker.getDatePicker().updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.settle();
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(later.getTime()), text(checkout, R.id.dateButton));
        checkout.getView().findViewById(R.id.createOrder).performClick();
        TestServer.settle();

        assertTrue(hub.getVisibleFragment() instanceof OrdersList);
        PlacedOrderItem order = API.get().getPlacedOrders(DataManager.getUnic()).execute().body().data.get(0);
        View shown = row(hub.getVisibleFragment().getView().findViewById(R.id.list), R.id.textName, "Заказ №" + order.getUiId());
        // The order row shows the point's street address rather than its title, and the date with
        // an "На: " prefix.
        assertEquals("Доставка: Минск, ул. Немига, 5", ((TextView) shown.findViewById(R.id.deliveryText)).getText().toString());
        assertEquals(new SimpleDateFormat("'На: 'dd.MM.yyyy").format(later.getTime()),
                ((TextView) shown.findViewById(R.id.textDate)).getText().toString());
    }
}
