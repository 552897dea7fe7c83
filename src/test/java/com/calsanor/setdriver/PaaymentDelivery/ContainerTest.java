/*
 * Walks from the hub's full order entry to the shop item, confirms the dialog that follows, and
 * lands on the Container rules screen. With the city picked, it checks the delivery tab's text and
 * visible web view, then switches to the pickup tab and checks its text and the titles of the
 * pickup points shown on its maps. Each step is settled before the next one reads the screen.
 */
package com.calsanor.setdriver.PaaymentDelivery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.map.FMMap;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.MenuScreen.MenuScreenTest;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.Utils.ui.TabsView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calsanor.setdriver.buy.PurchaseCompletionTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The delivery and pickup rules, offered on entering the parts shop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ContainerTest {

    @Test
    public void rulesShowTheChosenCityTermsAndItsPickupPoints() throws Exception {
        MenuScreenTest.login(MenuScreenTest.seedCar());
        MenuScreen hub = MenuScreenTest.openHub();
        MenuScreenTest.entry(hub, R.string.title_create_order_full).performClick();
        TestServer.settle();
        hub.getVisibleFragment().getView().findViewById(R.id.itemShop).performClick();
        TestServer.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.settle();

        // The cast expects Container to be the visible fragment once the dialog's positive button
        // has been pressed and settled.
        Container rules = (Container) hub.getVisibleFragment();
        assertEquals("Доставка и оплата", hub.getTitle().toString());
        pick(rules.getChildFragmentManager(), rules.getView().findViewById(R.id.cityContainer), "Минск");
        // Both tabs are read through this one container view, so after the tab switch its text
        // view must hold the pickup terms instead of the delivery ones.
        View delivery = rules.getView().findViewById(R.id.container);
        assertEquals("Курьер доставит заказ по указанному адресу.", ((TextView) delivery.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, delivery.findViewById(R.id.webView).getVisibility());

        // the pickup tab: its terms and the points around the city on the map
        ((TabsView) rules.getView().findViewById(R.id.tabs)).setSelectedInd(1, true);
        TestServer.settle();
        assertEquals("Пункты выдачи работают ежедневно.", ((TextView) delivery.findViewById(R.id.text)).getText().toString());
        List<String> points = new ArrayList<>();
        // Titles are gathered from every FMMap child in fragment order, and the list comparison is
        // order-sensitive, so both points must appear in exactly that order.
        for (Fragment f : rules.getChildFragmentManager().getFragments())
            if (f instanceof FMMap)
                for (Marker m : ((FMMap) f).googleMap.getMarkers()) points.add(m.getTitle());
        assertEquals(Arrays.asList("Пункт выдачи Немига", "Пункт выдачи Восток"), points);
    }
}
