/*
 * Tests the screen of a placed order, reached from the hub's requests list. placeOrder gives each
 * test its own stored profile with one order placed from a one-item basket, using the given
 * payment method. openOrder then opens that order from the hub. The tests check the details and
 * rebuying an item from a chosen shop, paying an invoice through its web page, that the shop
 * picker does not survive activity recreation, and the pickup marker on the map.
 */
package com.calsanor.setdriver.Orders.info.newest;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Activity.PayInvoice;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BasketItem;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.PlacedOrderItem;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Fragment.MMap;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Orders.info.newest.dlg.ItemsList;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.entry;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.login;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.openHub;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.newCar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A placed order opened from the hub's requests list: its details, buying an item again, the invoice and the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OrderInfoTest {

    /** A stored profile of its own, with one order placed from its basket as checkout places it. */
    public static PlacedOrderItem placeOrder(int payment) throws Exception {
        TestServer.get();
        CarProfile car = login(newCar());
        HashMap<String, Object> map = new HashMap<>();
        // DataManager.getUnic() names the car for the basket and placed-order calls, while
        // createOrderFromBasket is given car.getId().
        map.put("car_profile", DataManager.getUnic());
        map.put("brand", "FILTRA");
        map.put("article", "W712/95");
        map.put("provider_id", 11);
        map.put("quantity", 1);
        map.put("category", 21);
        API.get().addInBasket(map).execute();
        map = new HashMap<>();
        map.put("car_profile", car.getId());
        map.put("surname", "Иванов");
        map.put("name", "Иван");
        map.put("delivery_id", 501);
        // The tests pass 1, whose order shows no invoice button, and 2, which gives the order a
        // payment_invoice page.
        map.put("payment_method", payment);
        API.get().createOrderFromBasket(map).execute();
        // The first of the car's placed orders is returned, and the tests treat it as the order
        // just made.
        return API.get().getPlacedOrders(DataManager.getUnic()).execute().body().data.get(0);
    }

    /** The hub, its requests list, and the placed order's row. */
    public static MenuScreen openOrder() {
        MenuScreen hub = openHub();
        entry(hub, R.string.menu_orders).performClick();
        TestServer.settle();
        RecyclerView list = hub.getVisibleFragment().getView().findViewById(R.id.list);
        // The first row is taken to be the placed order; the assertion below fails if the click
        // opens anything other than OrderInfo.
        list.getChildAt(0).performClick();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof OrderInfo);
        return hub;
    }

    @Test
    public void detailsShowTheOrderAndItsItemGoesToTheBasketAgain() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        PlacedOrderItem order = placeOrder(1);
        MenuScreen hub = openOrder();
        View info = hub.getVisibleFragment().getView();

        assertEquals("Заказ №" + order.getUiId(), hub.getTitle().toString());
        assertEquals(hub.getString(R.string.ui_your_status, "Проверяется специалистом"), ((TextView) info.findViewById(R.id.statusText)).getText().toString());
        assertEquals(hub.getString(R.string.ui_full_cost, "13.3 BYN"), ((TextView) info.findViewById(R.id.costText)).getText().toString());
        assertEquals("Наличными при получении", ((TextView) info.findViewById(R.id.paymentName)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.payInvoice).getVisibility());
        // not yet issued: no return
        assertEquals(View.GONE, info.findViewById(R.id.wantBack).getVisibility());
        ListView items = info.findViewById(R.id.list);
        // The ListView row is built straight from the adapter without a convertView, so the test
        // does not depend on the list having laid the row out.
        View row = items.getAdapter().getView(0, null, items);
        assertEquals("W712/95", ((TextView) row.findViewById(R.id.article)).getText().toString());

        // the item's basket button offers its shops; the chosen one puts it in the basket
        row.findViewById(R.id.basket).performClick();
        TestServer.settle();
        ItemsList pick = null;
        // The loop keeps the last ItemsList among the order screen's child fragments; if there is
        // none, pick stays null and the next line fails.
        for (Fragment f : hub.getVisibleFragment().getChildFragmentManager().getFragments())
            if (f instanceof ItemsList) pick = (ItemsList) f;
        RecyclerView shops = pick.getView().findViewById(R.id.list);
        assertEquals(1, shops.getAdapter().getItemCount());
        shops.getChildAt(0).performClick();
        TestServer.settle();
        // The basket is read back through the API under DataManager.getUnic(), so the check covers
        // the server's state rather than the screen's.
        List<BasketItem> basket = API.get().getBasket(DataManager.getUnic()).execute().body().data;
        assertEquals(1, basket.size());
        assertEquals("W712/95", basket.get(0).article);
        assertEquals(1, basket.get(0).quantity);
    }

    @Test
    public void invoiceIsPaidOnItsPage() throws Exception {
        PlacedOrderItem order = placeOrder(2);
        MenuScreen hub = openOrder();
        hub.getVisibleFragment().getView().findViewById(R.id.payInvoice).performClick();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof PayInvoice);
        assertEquals("Картой онлайн", hub.getTitle().toString());
        String page = shadowOf((android.webkit.WebView) hub.getVisibleFragment().getView().findViewById(R.id.web)).getLastLoadedUrl();
        assertEquals(order.payment_invoice, page);

        // what the page's pay link does in a browser
        Matcher pay = Pattern.compile("href=\"([^\"]+)\"").matcher(new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next());
        // The page was read whole, because Scanner with the \\A delimiter returns the entire
        // stream as one token; find() must locate at least one href, and the first one is followed
        // next.
        assertTrue(pay.find());
        HttpURLConnection paid = (HttpURLConnection) new URL(new URL(page), pay.group(1)).openConnection();
        // Redirects are not followed, so the response's Location header can be read;
        // getHeaderField is what sends the request.
        paid.setInstanceFollowRedirects(false);
        assertEquals("https://paid", paid.getHeaderField("Location"));

        hub.findViewById(R.id.close).performClick();
        TestServer.settle();
        // Closing the payment page returns to the order; back then goes to the requests list,
        // where the order is opened again so its new state is loaded.
        assertTrue(hub.getVisibleFragment() instanceof OrderInfo);
        hub.onBackPressed();
        TestServer.settle();
        RecyclerView list = hub.getVisibleFragment().getView().findViewById(R.id.list);
        list.getChildAt(0).performClick();
        TestServer.settle();
        View info = hub.getVisibleFragment().getView();
        assertEquals(View.GONE, info.findViewById(R.id.payInvoice).getVisibility());
        // After payment, the reopened order hides the invoice button and shows the payid view
        // instead.
        assertEquals(View.VISIBLE, info.findViewById(R.id.payid).getVisibility());
    }

    /** The order's screen in a hub that can be recreated, as on rotation. */
    private static ActivityController<MenuScreen> openOrderToRotate() {
        // Unlike openOrder, this keeps the controller, so the test can recreate the activity.
        ActivityController<MenuScreen> controller = Robolectric.buildActivity(MenuScreen.class).setup();
        TestServer.settle();
        entry(controller.get(), R.string.menu_orders).performClick();
        TestServer.settle();
        RecyclerView list = controller.get().getVisibleFragment().getView().findViewById(R.id.list);
        // The list is settled up to 20 more times until its first row exists, since getChildAt(0)
        // below needs a laid-out row.
        for (int i = 0; i < 20 && list.getChildCount() == 0; i++) TestServer.settle();
        list.getChildAt(0).performClick();
        TestServer.settle();
        return controller;
    }

    @Test
    public void theShopPickerOfAnItemClosesOnRotation() throws Exception {
        placeOrder(1);
        ActivityController<MenuScreen> controller = openOrderToRotate();
        View info = controller.get().getVisibleFragment().getView();
        ListView items = info.findViewById(R.id.list);
        items.getAdapter().getView(0, null, items).findViewById(R.id.basket).performClick();
        TestServer.settle();
        // recreate destroys and rebuilds the activity as a configuration change would;
        // controller.get() then returns the new instance.
        controller.recreate();
        TestServer.settle();
        // Every child fragment of the rebuilt order screen is checked, so no ItemsList may remain
        // after recreation.
        for (Fragment f : controller.get().getVisibleFragment().getChildFragmentManager().getFragments())
            assertFalse(f instanceof ItemsList);
    }

    @Test
    public void mapShowsThePickupPoint() throws Exception {
        placeOrder(1);
        MenuScreen hub = openOrder();
        hub.getVisibleFragment().getView().findViewById(R.id.deliveryButton).performClick();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof MapOrder);
        // The map fragment sits in the activity's own fragment manager under mapContainer, not
        // among the visible fragment's children.
        MMap map = (MMap) hub.getSupportFragmentManager().findFragmentById(R.id.mapContainer);
        assertEquals(1, map.googleMap.getMarkers().size());
        // The single marker's latitude is compared with a tolerance of 1e-6 to absorb
        // floating-point error in the stored coordinate.
        assertEquals(53.9045, map.googleMap.getMarkers().get(0).getPosition().latitude, 1e-6);
    }
}
