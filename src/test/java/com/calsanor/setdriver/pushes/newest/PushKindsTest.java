/*
 * Covers push kinds beyond the bonus and the shop answer. Each message is sent through the service
 * with a one-line text; the single notification posted is checked, and its tap intent is opened in
 * a new hub to see which screen it shows. receive() resets shared state for every message: it
 * cancels earlier notifications, empties the list of heard pushes and registers the listener only
 * for that call. Setup stores the seeded car as a fresh process would and allows the whole day, so
 * only the message contents decide what is posted.
 */
package com.calsanor.setdriver.pushes.newest;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.calsanor.setdriver.Activity.SplashScreen;
import com.calsanor.setdriver.App;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.MenuScreen.MenuScreenTest;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Models.ShopAnswer;
import com.calsanor.setdriver.Orders.OrdersList;
import com.calsanor.setdriver.Orders.OrdersListTest;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Shop.ShopScreen;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.about.HelpChat;
import com.calsanor.setdriver.bonuses.journal.FullJournal;
import com.calsanor.setdriver.managers.SettingManager;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The kinds of push that MyFirebaseMessagingServiceTest does not cover: each is posted with its
 * text, and tapping it opens the hub on the screen its "fragment" names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PushKindsTest {
    /**
     * The VIN of the seeded car that the setup logs in.
     */
    private static final String VIN = "XV1AB23CD4E000001";
    private CarProfile car;
    /**
     * Collects what the listener receives during one receive() call.
     */
    private final List<PushContainer> heard = new ArrayList<>();
    /**
     * A field, so addMe and closeMe always get the same listener object.
     */
    private final PushGetListener screen = heard::add;

    @Before
    public void carOnThePhone() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The manager's static is cleared before login, so only this car is stored on the phone.
        ReflectionHelpers.setStaticField(NewCarProfileManager.class, "instance", null);
        car = MenuScreenTest.login(MenuScreenTest.seedCar());
        // the whole day allowed, so the tests do not depend on the clock
        SettingManager.set("start_time" + car.getId(), 0);
        SettingManager.set("end_time" + car.getId(), 24 * 60 - 1);
    }

    private void receive(RemoteMessage message) {
        // Cancelling first empties the shadow's list, so posted() shows only this message's
        // notification.
        manager().cancelAll();
        heard.clear();
        PushReceiver.addMe(screen);
        try {
            Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
            TestServer.settle();
        } finally {
            PushReceiver.closeMe(screen);
        }
    }

    /**
     * kv is read as key, value pairs, and an odd length throws on kv[i + 1]. Values go through
     * String.valueOf, so ints can be passed. A null vin leaves the key out, while an empty one is
     * sent as it is.
     */
    private void receive(String type, String vin, Object... kv) {
        HashMap<String, String> data = new HashMap<>();
        data.put("type", type);
        // Each kind gets its own text, so tapped() can check that the notification belongs to this
        // type.
        data.put("message", "Сообщение " + type);
        if (vin != null) data.put("vin", vin);
        for (int i = 0; i < kv.length; i += 2) data.put((String) kv[i], String.valueOf(kv[i + 1]));
        receive(new RemoteMessage.Builder("x@fcm.googleapis.com").setData(data).build());
    }

    private static NotificationManager manager() {
        return (NotificationManager) App.APP.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> posted() {
        return shadowOf(manager()).getAllNotifications();
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The one notification posted, as the user taps it. */
    private Intent tapped(String type) {
        // The type is the assertion message, so a failure names the kind that broke.
        assertEquals(type, 1, posted().size());
        assertEquals("Сообщение " + type, text(posted().get(0)));
        return shadowOf(posted().get(0).contentIntent).getSavedIntent();
    }

    private static MenuScreen openHub(Intent open) {
        MenuScreen hub = Robolectric.buildActivity(MenuScreen.class, open).setup().get();
        TestServer.settle();
        return hub;
    }

    @Test
    public void kindsThatNeedNothingLoadedOpenTheirScreen() {
        // Each row holds the push type, the expected "fragment" extra and the screen class the hub
        // must show. A null class skips the open check.
        Object[][] kinds = {
                {"insurance", 3, OrdersList.class},
                {"bonus_approved", 3, OrdersList.class},
                {"receipt_approve", 2, FullJournal.class},
                {"receipt_reject", 2, FullJournal.class},
                {"chat_support", 5, HelpChat.class},
                {"confirm_order", 6, OrdersList.class},
                {"sending_order_external", 6, OrdersList.class},
                {"received_order_waybill", 6, OrdersList.class}};
        for (Object[] kind : kinds) {
            String type = (String) kind[0];
            receive(type, VIN);
            Intent open = tapped(type);
            assertEquals(type, kind[1], open.getIntExtra("fragment", 0));
            assertEquals(car.getId(), ((CarProfile) open.getSerializableExtra("profile")).getId());
            // Every one of these kinds also reaches an open screen once, for the stored car.
            assertEquals(type, 1, heard.size());
            assertTrue(heard.get(0).isThis(car));
            if (kind[2] != null)
                assertEquals(type, ((Class<?>) kind[2]).getName(), openHub(open).getVisibleFragment().getClass().getName());
        }
    }

    @Test
    public void closingRequestLoadsTheRequestWithoutAShop() throws Exception {
        Request request = OrdersListTest.request(car, "parts", "фильтр");
        for (String type : new String[]{"close_request", "close_request_soon"}) {
            // The request id is passed as an int and turned into a string by receive().
            receive(type, VIN, "request_id", request.getId());
            Intent open = tapped(type);
            assertEquals(6, open.getIntExtra("fragment", 0));
            assertEquals(request.getId(), ((Request) open.getSerializableExtra("order")).getId());
            // No shop_id is sent, so the tap intent carries the request but no answer.
            assertNull(open.getSerializableExtra("answer"));
            assertEquals(request.getId(), heard.get(0).getOrder().getId());
            assertTrue(openHub(open).getVisibleFragment() instanceof OrdersList);
        }
    }

    @Test
    public void bookingAndChatOpenTheShopAndARejectedBookingMayBeMadeAgain() throws Exception {
        // a service request in Minsk, which the service station 12 answers
        Request request = OrdersListTest.request(car, "service", "замена масла");
        // All four kinds go through the same shop path, differing only in whether the shop can be
        // booked again.
        for (String type : new String[]{"booking_approve", "booking_notify", "chat", "booking_reject"}) {
            receive(type, VIN, "request_id", request.getId(), "shop_id", 12);
            Intent open = tapped(type);
            // These kinds open fragment 3 with the answer of shop 12 loaded.
            assertEquals(3, open.getIntExtra("fragment", 0));
            ShopAnswer answer = (ShopAnswer) open.getSerializableExtra("answer");
            assertEquals(12, answer.getId());
            // only a rejected booking of a service request makes the shop bookable again
            assertEquals(type, type.equals("booking_reject"), answer.canBook());
            assertEquals(12, heard.get(0).getAnswer().getId());
            MenuScreen hub = openHub(open);
            assertTrue(type, hub.getVisibleFragment() instanceof ShopScreen);
            // The title comes from the test server's data for shop 12, which shows the shop was
            // really loaded.
            assertEquals("СТО Мотор", ((TextView) hub.getVisibleFragment().getView().findViewById(R.id.title)).getText().toString());
        }
    }

    @Test
    public void withoutAVinOnlyOrderNewsIsPostedAndItOpensNothing() {
        for (String type : new String[]{"confirm_order", "sending_order_external", "received_order_waybill"}) {
            // With no VIN at all, order news is still posted, but the notification has no tap
            // intent and no listener hears of it.
            receive(type, null, "order_id", 5);
            assertEquals(type, 1, posted().size());
            assertEquals("Сообщение " + type, text(posted().get(0)));
            assertNull(posted().get(0).contentIntent);
            assertTrue(heard.isEmpty());
        }
        // An empty VIN, unlike a missing one, posts nothing for an answer push.
        receive("answer", "", "request_id", 1, "shop_id", 11);
        assertEquals(0, posted().size());
        // nor anything for a car that the server does not know
        receive("insurance", "XV1AB23CD4E0NONE0");
        assertEquals(0, posted().size());
    }

    @Test
    public void forcedMessageShowsItsOwnTitleAndOpensTheApp() {
        // The message is built from a raw Bundle. The gcm.n. keys are where RemoteMessage reads a
        // notification payload's title and body, and isForce is an extra data key.
        Bundle b = new Bundle();
        b.putString("isForce", "Y");
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", "Обновление");
        b.putString("gcm.n.body", "Вышла новая версия");
        receive(new RemoteMessage(b));

        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("Обновление", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Вышла новая версия", text(n));
        // A forced message opens the app at SplashScreen, not at the hub, and reaches no listener.
        assertEquals(SplashScreen.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void newTokenIsKeptWhereTheAppReadsIt() {
        // The token is read back under SettingManager.PUSH. The empty default means the check
        // fails if nothing was stored.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-42");
        assertEquals("token-42", SettingManager.get(SettingManager.PUSH, ""));
    }
}
