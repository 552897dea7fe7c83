/*
 * Checks that the Minsk courier options at checkout follow the minskDelivery value from Remote
 * Config. The test sets that value as a Remote Config default and reinitializes
 * FirebaseDataManager before opening checkout. It then adds a Minsk address, reads the options
 * list, picks one and places the order. The @After method puts empty defaults back and
 * reinitializes, so later tests do not see this config.
 */
package com.calsanor.setdriver.managers;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.PlacedOrderItem;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.MenuScreen.MenuScreenTest;
import com.calsanor.setdriver.Orders.OrdersList;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.buy.PurchaseCompletion;
import com.calsanor.setdriver.buy.delivery.address.AddAddress;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainerTest.row;
import static com.calsanor.setdriver.buy.PurchaseCompletionTest.checkout;
import static com.calsanor.setdriver.buy.PurchaseCompletionTest.newAddress;
import static com.calsanor.setdriver.buy.PurchaseCompletionTest.pay;
import static com.calsanor.setdriver.buy.PurchaseCompletionTest.recipient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Minsk courier at checkout: its slots and prices come from Remote Config. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MinskDeliveryTest {

    @After
    public void removeTestConfig() {
        // Empty defaults and a fresh init undo the test's config for the tests that run after it
        // in the same process.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.<String, Object>emptyMap());
        FirebaseDataManager.INSTANCE.init();
    }

    /**
     * Reads a TextView's text under any view, such as a row of the options list.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void minskCourierSlotsAndPriceFollowTheConfig() throws Exception {
        // today's slots closed from midnight on; 3.0 up to 40 BYN, 2.0 up to 200; the urgent courier 12.0
        HashMap<String, Object> config = new HashMap<>();
        // The whole config is one JSON string under the minskDelivery key, set as a default rather
        // than fetched.
        config.put("minskDelivery", "{\"timeFirst\":0,\"timeSecond\":0,\"minskDeliveryPriceStepOne\":40,"
                + "\"minskDeliveryPrices\":[3.0,2.0,1.0,0.0],\"fastMinskDelivery\":12.0}");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        // init runs after the defaults are set and before checkout opens, so the delivery options
        // are built from this config.
        FirebaseDataManager.INSTANCE.init();
        PurchaseCompletion checkout = checkout(MenuScreenTest.seedCar());
        MenuScreen hub = (MenuScreen) checkout.getActivity();
        recipient(checkout, "Иванов", "Иван");
        pay(checkout, "Наличными при получении");
        AddAddress address = newAddress(checkout, "Минск");
        ((EditText) address.getView().findViewById(R.id.comment)).setText("ул. Ленина, 1");
        address.getView().findViewById(R.id.buttonSave).performClick();
        TestServer.settle();

        // the 45.6 to pay is above the first step: tomorrow's two slots at 2.0, then the urgent one
        RecyclerView options = checkout.getView().findViewById(R.id.deliveryList);
        List<String> shown = new ArrayList<>();
        // Each row's text is its name, plus its sub-info when visible, such as a slot's time
        // range.
        for (int i = 0; i < options.getChildCount(); i++) {
            View option = options.getChildAt(i);
            shown.add(text(option, R.id.name) + (option.findViewById(R.id.subInfo).getVisibility() == View.VISIBLE ? " " + text(option, R.id.subInfo) : ""));
        }
        assertEquals(Arrays.asList("Доставка завтра - 2.0 BYN с 14:00 до 18:00", "Доставка завтра - 2.0 BYN с 18:00 до 22:00",
                "Срочная доставка 2-3 часа - 12.0 BYN"), shown);
        // Row 1 is tomorrow's 18:00 to 22:00 slot.
        options.getChildAt(1).performClick();
        TestServer.settle();
        assertEquals("2.0 BYN", text(checkout.getView(), R.id.deliveryPrice));
        // 45.6 plus the 2.0 courier gives 47.6.
        assertEquals("Оформить заказ с доставкой завтра за 47.6 BYN", text(checkout.getView(), R.id.createOrder));
        checkout.getView().findViewById(R.id.createOrder).performClick();
        TestServer.settle();

        assertTrue(hub.getVisibleFragment() instanceof OrdersList);
        PlacedOrderItem order = API.get().getPlacedOrders(DataManager.getUnic()).execute().body().data.get(0);
        View placed = row(hub.getVisibleFragment().getView().findViewById(R.id.list), R.id.textName, "Заказ №" + order.getUiId());
        // The placed order shows as a Minsk delivery for tomorrow at 2.0.
        assertEquals("Доставка по Минску на завтра", text(placed, R.id.textDate));
        assertEquals("Доставка: 2.0 BYN", text(placed, R.id.deliveryText));
    }
}
