/*
 * Opens the parts shop, goes to the motor oils list and opens the offers of one oil that two shops
 * sell. It adds two pieces of the cheaper offer to the basket and follows the resulting dialog to
 * the basket. ShoppingManager's static show flag is set to true first, so that this add raises the
 * where-next dialog.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.oils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingBasket;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingManager;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainer;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainerTest.openShop;
import static com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainerTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An oil sold by two shops: its offers, one of them to the basket. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OilsListPriceTest {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void oilOfferGoesToTheBasket() throws Exception {
        // the first addition of the process asks where to go next
        ReflectionHelpers.setStaticField(ShoppingManager.class, "show", true);
        OrderContainer shop = openShop();
        MenuScreen hub = (MenuScreen) shop.getActivity();
        row(shop.getView().findViewById(R.id.list), R.id.text, "Моторные масла").performClick();
        TestServer.settle();
        RecyclerView list = hub.getVisibleFragment().getView().findViewById(R.id.list);
        // Rows are found by the article shown in R.id.id.
        View viscor = row(list, R.id.id, "152566");
        assertEquals("Предложений от поставщиков: 2", text(viscor, R.id.countPrices));
        // seePrice opens the offers screen for that oil, whose title becomes the oil's name.
        viscor.findViewById(R.id.seePrice).performClick();
        TestServer.settle();

        assertTrue(hub.getVisibleFragment() instanceof OilsListPrice);
        assertEquals("Viscor", hub.getTitle().toString());
        RecyclerView offers = hub.getVisibleFragment().getView().findViewById(R.id.list);
        assertEquals(2, offers.getAdapter().getItemCount());
        // The cheaper offer is picked by its price text.
        View cheaper = row(offers, R.id.price, "86.0 BYN");
        assertEquals("В наличии 2 шт.", text(cheaper, R.id.countDelivery));
        // One plus raises the chosen count to 2, the whole stock.
        cheaper.findViewById(R.id.plus).performClick();
        TestServer.settle();
        // The row is looked up again after settling, since the list may have rebound its views.
        row(offers, R.id.price, "86.0 BYN").findViewById(R.id.add).performClick();
        TestServer.settle();
        // Once the add completes, the stock line gains a second line with the basket count.
        assertEquals("В наличии 2 шт.\nВ корзине 2 шт.", text(row(offers, R.id.price, "86.0 BYN"), R.id.countDelivery));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the dialog raised by the add leads to the basket.
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof ShoppingBasket);
        View basket = hub.getVisibleFragment().getView();
        View item = row(basket.findViewById(R.id.list), R.id.id, "152566");
        assertEquals("Масло", text(item, R.id.title));
        assertEquals("2", text(item, R.id.count));
        // The result is 2 × 86.0 = 172.0 BYN, read from the totals block that is the basket's
        // second child.
        assertEquals("172.0 BYN", text(((ViewGroup) basket).getChildAt(1), R.id.resultPrice));
    }
}
