/*
 * Configures a test partner through Firebase Remote Config defaults, enters its key in the
 * settings, and checks what the checkout shows for the partner discount. The discount is first
 * credited to the balance and then, after a toggle, taken off the order. A second test checks that
 * the dialog choosing between these two modes is gone after the activity is recreated. The @After
 * method empties the defaults so the test partner does not reach later tests.
 */
package com.calsanor.setdriver.pro;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.MenuScreen.MenuScreenTest;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.managers.FirebaseDataManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;

import kotlin.Unit;

import static com.calsanor.setdriver.buy.PurchaseCompletionTest.checkout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The partner discount at checkout, for a partner key entered in the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProLogicTest {

    @After
    public void removeTestPartner() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.<String, Object>emptyMap());
        // In this class every change of the defaults is followed by FirebaseDataManager.init(),
        // and the reset keeps that same order.
        FirebaseDataManager.INSTANCE.init();
    }

    /**
     * Reads a TextView's text on the given screen by view id.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void partnerDiscountGoesToTheBalanceOrOffThisOrder() throws Exception {
        // the test's own partner: 5% off, 3% on the partner brands
        HashMap<String, Object> config = new HashMap<>();
        // The partner list is a JSON string under the "partners" key. mainDiscount 5 is the
        // percentage behind the amounts asserted below.
        config.put("partners", "[{\"key\":\"my-partner\",\"name\":\"Тест\",\"mainDiscount\":5,\"brandDiscount\":3,"
                + "\"pro\":true,\"balance\":0,\"rate\":1}]");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        FirebaseDataManager.INSTANCE.init();
        CarProfile car = MenuScreenTest.login(MenuScreenTest.seedCar());
        MenuScreen hub = MenuScreenTest.openHub();
        MenuScreenTest.entry(hub, R.string.title_settings).performClick();
        TestServer.settle();
        ((EditText) hub.findViewById(R.id.pro)).setText("MY-PARTNER");
        hub.findViewById(R.id.savePro).performClick();
        TestServer.settle();

        // 5% of the 45.6 to pay for the pads, first kept for the balance
        View checkout = checkout(car).getView();
        // Once a partner key is saved, the checkout shows the partner block.
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.proContainer).getVisibility());
        assertEquals("Зачислить скидку на баланс", text(checkout, R.id.proName));
        assertEquals("На баланс будет зачислено:", text(checkout, R.id.proPriceLabel));
        // 5% of 45.6 is 2.28. In balance mode it is only credited, so the order total in
        // resultPrice stays 45.6.
        assertEquals("2.28 BYN", text(checkout, R.id.proPrice));
        assertEquals("45.6 BYN", text(checkout, R.id.resultPrice));

        // The toggle switches to a discount on this order: 45.6 - 2.28 = 43.32.
        checkout.findViewById(R.id.proButton).performClick();
        TestServer.settle();
        assertEquals("Применить скидку к текущему заказу", text(checkout, R.id.proName));
        assertEquals("PRO скидка:", text(checkout, R.id.proPriceLabel));
        assertEquals("43.32 BYN", text(checkout, R.id.resultPrice));

        // a partner that is not pro has its discount all the same
        config.put("partners", "[{\"key\":\"my-partner\",\"name\":\"Тест\",\"mainDiscount\":5,\"brandDiscount\":3,"
                + "\"pro\":false,\"balance\":0,\"rate\":1}]");
        // The same partner is set with pro false, and the checkout is fetched again so it reads
        // the new defaults.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        FirebaseDataManager.INSTANCE.init();
        checkout = checkout(car).getView();
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.proContainer).getVisibility());
        assertEquals("PRO скидка:", text(checkout, R.id.proPriceLabel));
    }

    @Test
    public void discountTypeDialogRecreatedByTheSystemCloses() throws Exception {
        MenuScreenTest.login(MenuScreenTest.seedCar());
        // setup() takes the activity through create, start and resume, so the dialog can be shown
        // on a live fragment manager.
        ActivityController<MenuScreen> controller = Robolectric.buildActivity(MenuScreen.class).setup();
        TestServer.settle();
        // The callback ignores the choice and returns Unit.INSTANCE, as Java must when it
        // implements a Kotlin lambda that returns Unit.
        new ProDiscountType(onBalance -> Unit.INSTANCE).show(controller.get().getSupportFragmentManager());
        TestServer.settle();
        // recreate() destroys and rebuilds the activity as a configuration change would. The loop
        // below passes only if no ProDiscountType is among the new activity's fragments.
        controller.recreate();
        TestServer.settle();
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments())
            assertFalse(f instanceof ProDiscountType);
    }
}
