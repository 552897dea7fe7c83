/*
 * Tests OrdersList, the list of a car profile's requests inside MenuScreen. Before each test a
 * fresh car profile is saved through the API and made current. Requests are created for it
 * directly on TestServer, and then the list is opened in a new hub and settled. The tests cover
 * paging, refreshing from the top, and closing a request with a long tap.
 */
package com.calsanor.setdriver.Orders;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.Utils.ui.swiper.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrdersListTest {
    private CarProfile car;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        HashMap<String, Object> map = new HashMap<>();
        map.put("car_id", 101);
        map.put("car_year", 2010);
        car = API.get().saveCarProfile(map).execute().body().getCar();
        // Only DataManager's current profile is set; unlike MenuScreenTest.login, this car is not
        // put in NewCarProfileManager's list.
        DataManager.setProfile(car);
    }

    /** A request of this car made through the API: a tow truck's with its route in Minsk, any other in city 1. */
    public static Request request(CarProfile car, String type, String text) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("car_profile", car.getId());
        map.put("type", type);
        map.put("message", text);
        // Only the type evacuator gets an origin and destination pair; every other type, such as
        // parts, is sent with city 1 instead.
        if (type.equals("evacuator")) {
            map.put("origin_latitude", 53.90);
            map.put("origin_longitude", 27.56);
            map.put("destination_latitude", 53.95);
            map.put("destination_longitude", 27.60);
        } else
            map.put("city", 1);
        return API.get().createOrder(map).execute().body().getOrder();
    }

    private OrdersList open() {
        MenuScreen menu = Robolectric.buildActivity(MenuScreen.class).setup().get();
        menu.activateFragment(new OrdersList());
        TestServer.settle();
        // The visible fragment is cast back to OrdersList after settling, so nothing else may
        // replace it during the first load.
        return (OrdersList) menu.getVisibleFragment();
    }

    @Test
    public void showsProfileRequestsPagedAndRefreshed() throws Exception {
        for (int i = 1; i <= 12; i++) request(car, "parts", "деталь " + i);
        OrdersList list = open();
        RecyclerView recycler = list.getView().findViewById(R.id.list);
        // 12 requests come in two pages of 10 and 2, newest first
        assertEquals(12, recycler.getAdapter().getItemCount());
        TextView text = recycler.getChildAt(0).findViewById(R.id.textText);
        assertEquals("Описание: деталь 12", text.getText().toString());

        request(car, "parts", "новая");
        // Refreshing from the top reloads the list, so the new request appears first and the count
        // rises to 13.
        list.onRefresh(SwipyRefreshLayoutDirection.TOP);
        TestServer.settle();
        assertEquals(13, recycler.getAdapter().getItemCount());
        text = recycler.getChildAt(0).findViewById(R.id.textText);
        assertEquals("Описание: новая", text.getText().toString());
    }

    @Test
    public void longTapClosesRequest() throws Exception {
        Request request = request(car, "parts", "фильтр");
        OrdersList list = open();
        RecyclerView recycler = list.getView().findViewById(R.id.list);
        View row = recycler.getChildAt(0);
        // ll_close stays hidden while the request is open and must become visible once it is
        // closed.
        assertEquals(View.GONE, row.findViewById(R.id.ll_close).getVisibility());

        row.performLongClick();
        TestServer.settle();
        List<Fragment> shown = list.getActivity().getSupportFragmentManager().getFragments();
        // The confirmation is taken to be the last fragment in the activity's manager, which holds
        // only while nothing else is added after the long tap.
        DialogFragment confirm = (DialogFragment) shown.get(shown.size() - 1);
        confirm.getView().findViewById(R.id.buttonSave).performClick();
        TestServer.settle();

        assertEquals(View.VISIBLE, recycler.getChildAt(0).findViewById(R.id.ll_close).getVisibility());
        HashMap<String, Object> map = new HashMap<>();
        map.put("car_profile", car.getId());
        // The server's list for this car is read back through the API; since the car has one
        // request, the first entry must be that request, now closed.
        Request stored = API.get().getOrders(map).execute().body().getRequests().get(0);
        assertEquals(request.getId(), stored.getId());
        assertTrue(stored.isClose());
    }
}
