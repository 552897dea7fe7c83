/*
 * Seeds a new car's stored basket through the API with two parts, opens the basket from the hub,
 * and checks that plus, minus and delete change both the rows and the totals block. It then reads
 * the stored basket back so the server state is checked too, not only the screen. put is public so
 * other tests can seed the current profile's basket.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BasketItem;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.newCar;
import static com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainerTest.row;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.entry;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.login;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.openHub;
import static org.junit.Assert.assertEquals;

/** The basket opened from the hub: plus, minus and delete change the stored basket and the totals. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ShoppingBasketTest {

    /** Puts a part of shop 11 into the current profile's stored basket. */
    public static void put(String article, String brand, int quantity) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        // The basket is keyed by DataManager.getUnic(), so put must run after login has made the
        // profile current.
        map.put("car_profile", DataManager.getUnic());
        map.put("article", article);
        map.put("brand", brand);
        map.put("provider_id", 11);
        map.put("quantity", quantity);
        // The response is not inspected; a failed add shows up only in later assertions.
        API.get().addInBasket(map).execute();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void quantityAndRemovalChangeTheBasketAndItsTotals() throws Exception {
        login(newCar());
        put("GDB1550", "STOPLINE", 2);
        put("W712/95", "FILTRA", 1);

        MenuScreen hub = openHub();
        entry(hub, R.string.title_basket).performClick();
        TestServer.settle();
        View basket = hub.getVisibleFragment().getView();
        RecyclerView items = basket.findViewById(R.id.list);
        // The totals block is the basket view's second child, below the list.
        View totals = ((ViewGroup) basket).getChildAt(1);
        // Two pads and one filter make 3 pieces.
        assertEquals("3 шт.", text(totals, R.id.count));

        // plus up to the 3 in stock, then no further
        row(items, R.id.id, "GDB1550").findViewById(R.id.plus).performClick();
        TestServer.settle();
        assertEquals("3", text(row(items, R.id.id, "GDB1550"), R.id.count));
        assertEquals("4 шт.", text(totals, R.id.count));
        // Two pads cost 84.0 with no discount, as OrderContainerTest asserts, so three pads are
        // 126.0. The filter therefore adds 14.0 to the price and all of the 0.7 that separates
        // 140.0 from the result price 139.3.
        assertEquals("140.0 BYN", text(totals, R.id.price));
        assertEquals("139.3 BYN", text(totals, R.id.resultPrice));
        // The second plus is ignored: the count stays at 3, the stock limit.
        row(items, R.id.id, "GDB1550").findViewById(R.id.plus).performClick();
        TestServer.settle();
        assertEquals("3", text(row(items, R.id.id, "GDB1550"), R.id.count));

        // minus takes one off
        row(items, R.id.id, "GDB1550").findViewById(R.id.minus).performClick();
        TestServer.settle();
        assertEquals("2", text(row(items, R.id.id, "GDB1550"), R.id.count));
        assertEquals("3 шт.", text(totals, R.id.count));

        // delete removes the filter
        row(items, R.id.id, "W712/95").findViewById(R.id.delete).performClick();
        TestServer.settle();
        // Deleting leaves only the pads row in the adapter.
        assertEquals(1, items.getAdapter().getItemCount());
        assertEquals("2 шт.", text(totals, R.id.count));
        // Two pads at 42.0 each give 84.0, and the filter's discount has gone with it.
        assertEquals("84.0 BYN", text(totals, R.id.resultPrice));

        // The stored basket must hold only the pads, with quantity 2.
        List<BasketItem> stored = API.get().getBasket(DataManager.getUnic()).execute().body().data;
        assertEquals(1, stored.size());
        assertEquals("GDB1550", stored.get(0).article);
        assertEquals(2, stored.get(0).quantity);
    }
}
