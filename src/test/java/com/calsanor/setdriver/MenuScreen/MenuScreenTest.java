/*
 * Tests MenuScreen and holds the helpers that other test classes import to reach it. A car profile
 * is obtained from TestServer through the API, then stored and made current; next the hub is built
 * and settled, and its menu rows are found by title. The tests cover the profile page, the screen
 * each menu entry opens, back navigation through opened screens, and saving an edited profile to
 * the stored list.
 */
package com.calsanor.setdriver.MenuScreen;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Activity.Settings;
import com.calsanor.setdriver.CreateOrder.TypeOfCreateOrder;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingBasket;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.Orders.OrdersList;
import com.calsanor.setdriver.Orders.info.newest.list.ServiceList;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.about.About;
import com.calsanor.setdriver.about.HelpChat;
import com.calsanor.setdriver.bonuses.programm.BonusProgramm;
import com.calsanor.setdriver.news.FAQ;
import com.calsanor.setdriver.news.News;
import com.calsanor.setdriver.pro.ProfilesList;
import com.calsanor.setdriver.profile.ProfileFragment;

import com.squareup.picasso.PicassoProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MenuScreenTest {

    /** A stored profile, as the profile picker leaves it before it opens the hub. */
    public static CarProfile login(CarProfile car) {
        // The profile goes into NewCarProfileManager's list and becomes DataManager's current
        // profile; tests later look it up in that list by id.
        NewCarProfileManager.getManager().addOrUpdate(car);
        DataManager.setProfile(car);
        return car;
    }

    public static CarProfile seedCar() throws Exception {
        // Each helper that calls the API first calls TestServer.get(), and every request runs
        // synchronously through execute().
        TestServer.get();
        // Looks up a car TestServer already knows by a fixed string, so each test that uses it
        // gets the same profile.
        return API.get().findCar("XV1AB23CD4E000001").execute().body().getCar();
    }

    public static CarProfile newCar() throws Exception {
        TestServer.get();
        HashMap<String, Object> map = new HashMap<>();
        map.put("car_id", 101);
        map.put("car_year", 2010);
        map.put("phone", "+375297654321");
        // Saves a new car profile on the server from car_id, year and phone, and returns the car
        // carried in the response.
        return API.get().saveCarProfile(map).execute().body().getCar();
    }

    public static MenuScreen openHub() {
        MenuScreen hub = Robolectric.buildActivity(MenuScreen.class).setup().get();
        TestServer.settle();
        return hub;
    }

    /** The menu entry with this title on the profile page. */
    public static View entry(MenuScreen hub, int title) {
        // Only rows the RecyclerView has laid out are searched, which is why these tests use the
        // tall h2000dp screen; a missing title fails the test with AssertionError.
        RecyclerView list = hub.findViewById(R.id.list);
        String text = hub.getString(title);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            if (text.equals(t.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no menu entry " + text);
    }

    @Test
    public void opensOnProfilePageWithMenuAndBonusValue() throws Exception {
        CarProfile car = login(seedCar());
        MenuScreen hub = openHub();

        assertTrue(hub.getVisibleFragment() instanceof ProfileFragment);
        assertEquals("Профиль автомобиля", hub.getTitle().toString());
        assertEquals(car.getName(), ((TextView) hub.findViewById(R.id.name)).getText().toString());
        // headers and entries; the seeded card of this car has 120 points
        assertEquals("Заявки и покупки", ((TextView) ((RecyclerView) hub.findViewById(R.id.list))
                .getChildAt(0).findViewById(R.id.title)).getText().toString());
        // entry finds the bonus row by its string resource title; that row's titleAdd view shows
        // the card's points.
        TextView points = entry(hub, R.string.title_bonus_programm).findViewById(R.id.titleAdd);
        assertEquals(View.VISIBLE, points.getVisibility());
        assertEquals("Баллы: 120.0", points.getText().toString());
    }

    @Test
    public void eachMenuEntryOpensItsScreen() throws Exception {
        // Picasso's content provider gives Picasso its context, so it is set up before any screen
        // that loads images opens.
        Robolectric.setupContentProvider(PicassoProvider.class);
        login(seedCar());
        Object[][] screens = {
                {R.string.title_create_order_full, TypeOfCreateOrder.class},
                {R.string.menu_orders, OrdersList.class},
                {R.string.title_basket, ShoppingBasket.class},
                {R.string.title_service_book, ServiceList.class},
                {R.string.title_bonus_programm, BonusProgramm.class},
                {R.string.menu_news, News.class},
                {R.string.title_faq, FAQ.class},
                {R.string.menu_support, HelpChat.class},
                {R.string.title_settings, Settings.class},
                {R.string.title_about, About.class}};
        // A fresh hub is built for every entry, so each click starts from the profile page rather
        // than from the previous screen.
        for (Object[] screen : screens) {
            MenuScreen hub = openHub();
            entry(hub, (Integer) screen[0]).performClick();
            TestServer.settle();
            assertEquals(((Class<?>) screen[1]).getName(), hub.getVisibleFragment().getClass().getName());
        }
        // The profiles entry is checked on its own: its ProfilesList only has to be among the
        // hub's fragments, not be the visible one.
        MenuScreen hub = openHub();
        entry(hub, R.string.menu_profiles).performClick();
        TestServer.settle();
        assertTrue(hub.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ProfilesList));
    }

    @Test
    public void backGoesThroughTheVisibleScreen() throws Exception {
        login(seedCar());
        MenuScreen hub = openHub();
        About about = new About();
        hub.activateFragment(about);
        // the edit screen goes back to where it was opened from, not to the hub's home
        hub.activateFragment(new ChangeSomeInProfile().setPrevFragment(about));
        TestServer.settle();
        hub.onBackPressed();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() == about);
        // About leaves back to the hub: the profile page, then out
        hub.onBackPressed();
        TestServer.settle();
        // A second back leaves About for the profile page, and a third back finishes the activity.
        assertTrue(hub.getVisibleFragment() instanceof ProfileFragment);
        hub.onBackPressed();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void editingTheProfileReachesTheServer() throws Exception {
        CarProfile car = login(newCar());
        MenuScreen hub = openHub();
        hub.findViewById(R.id.editButton).performClick();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof ChangeSomeInProfile);
        ((EditText) hub.findViewById(R.id.editRace)).setText("123456");
        ((EditText) hub.findViewById(R.id.editPower)).setText("150");
        hub.findViewById(R.id.buttonSave).performClick();
        TestServer.settle();

        assertTrue(hub.getVisibleFragment() instanceof ProfileFragment);
        // The saved mileage and engine power are read from NewCarProfileManager's entry for this
        // car's id, after the hub has returned to the profile page.
        CarProfile stored = NewCarProfileManager.getManager().getList()
                .get(NewCarProfileManager.getManager().getPosition(car.getId()));
        assertEquals(Integer.valueOf(123456), stored.getMileage());
        assertEquals(Integer.valueOf(150), stored.getEnginePower());
    }
}
