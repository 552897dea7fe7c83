/*
 * Feeds Firebase data messages straight into MyFirebaseMessagingService.onMessageReceived and
 * checks the notification that is posted, the intent it opens, the broadcast sent inside the app,
 * and the listeners registered with PushReceiver. Each test first stores a car fetched from the
 * test server, then sets the per-car settings that decide whether anything is posted: the allowed
 * minutes of the day, the notify switch and, in one test, the sound. Each setting key is a name
 * followed by the car id. The bonus test checks the tap target, the ring tone and the listeners.
 * The answer test uses a second car that is not on the phone, and the last test checks the time
 * window and the switch.
 */
package com.calsanor.setdriver.pushes.newest;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Orders.info.prev.AnswersOnRequest;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.bonuses.api.Bonus;
import com.calsanor.setdriver.managers.SettingManager;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import static com.calsanor.setdriver.Orders.OrdersListTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * As in a fresh process, the cars on the phone are only those this test stores (the manager is
     * a static that would otherwise keep other tests' cars).
     */
    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(NewCarProfileManager.class, "instance", null);
        // Robolectric does not start Picasso's provider on its own, so it is started for every
        // test.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }


    private static CarProfile login() throws Exception {
        // Called before API.get() so that the test server is up when the car is looked up.
        TestServer.get();
        // The car is looked up by its VIN; if the server does not know it, the chained calls
        // throw.
        CarProfile car = API.get().findCar("XV1AB23CD4E000001").execute().body().getCar();
        // Stored in the phone's car list and also made the current profile, as a logged-in app
        // would have it.
        NewCarProfileManager.getManager().addOrUpdate(car);
        DataManager.setProfile(car);
        return car;
    }

    /** A "bonus to approve" message for the seeded car and its seeded bonus 701. */
    private static void receiveBonusPush() {
        HashMap<String, String> data = new HashMap<>();
        // The type value chooses how the service handles the message. Here it asks the user to
        // approve bonus 701.
        data.put("type", "bonus_approve");
        data.put("message", "Подтвердите бонус");
        data.put("vin", "XV1AB23CD4E000001");
        data.put("bonus_id", "701");
        // setupService creates the service through its lifecycle. The message carries only a data
        // map of strings, as Firebase data messages do.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").setData(data).build());
        // Lets the loading the service starts finish before the asserts check the notification and
        // the listeners.
        TestServer.settle();
    }

    private static List<Notification> posted() {
        // Robolectric's shadow keeps every notification posted through this manager.
        return shadowOf((NotificationManager) App.APP.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void bonusPushOpensTheHubOnTheBonusAndReachesOpenScreens() throws Exception {
        CarProfile car = login();
        // the whole day allowed, so the test does not depend on the clock
        SettingManager.set("start_time" + car.getId(), 0);
        SettingManager.set("end_time" + car.getId(), 24 * 60 - 1);
        // a ring tone the user picked in Settings
        SettingManager.set("sound" + car.getId(), "content://media/internal/audio/media/12");
        List<PushContainer> got = new ArrayList<>();
        // The listener is kept in a variable so the same object can be passed to both addMe and
        // closeMe.
        PushGetListener screen = got::add;
        PushReceiver.addMe(screen);
        try {
            receiveBonusPush();
        } finally {
            // Removed in finally, so a push that throws still leaves no listener registered for
            // later tests.
            PushReceiver.closeMe(screen);
        }

        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals(App.APP.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Подтвердите бонус", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent returns the intent wrapped in the PendingIntent without firing it.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MenuScreen.class.getName(), open.getComponent().getClassName());
        // 0 is only the default for a missing extra, so the check fails if the service did not set
        // "fragment".
        assertEquals(1, open.getIntExtra("fragment", 0));
        assertEquals(car.getId(), ((CarProfile) open.getSerializableExtra("profile")).getId());
        // The bonus arrives already loaded in the intent, not just as the id sent in the message.
        assertEquals(701, ((Bonus) open.getSerializableExtra("bonus")).getId());
        // it rings with the picked tone, which on Android 8 and later the channel decides
        NotificationManager manager = (NotificationManager) App.APP.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(Uri.parse("content://media/internal/audio/media/12"), manager.getNotificationChannel(n.getChannelId()).getSound());

        // an open screen hears of it with what was loaded, and only this app is told
        Intent update = null;
        // The last matching broadcast is kept. If none was sent, update stays null and the next
        // line throws.
        for (Intent sent : shadowOf(App.APP).getBroadcastIntents())
            if ("ru.setdriver.action.PUSH_UPDATE".equals(sent.getAction())) update = sent;
        // The package is set on the intent, so the broadcast goes only to this app.
        assertEquals(App.APP.getPackageName(), update.getPackage());
        assertEquals(1, got.size());
        // isThis(car) ties what the listener got to the stored car.
        assertTrue(got.get(0).isThis(car));
        assertEquals(701, got.get(0).getBonus().getId());
    }

    @Test
    public void answerPushForAnotherCarOpensTheHubOnTheAnswersWithTheShopFirst() throws Exception {
        CarProfile current = login();
        SettingManager.set("start_time" + current.getId(), 0);
        SettingManager.set("end_time" + current.getId(), 24 * 60 - 1);
        // a car of the owner that is not on this phone, with a request a shop answered
        HashMap<String, Object> map = new HashMap<>();
        map.put("car_id", 101);
        map.put("car_year", 2015);
        map.put("vin", "XV1AB23CD4E0PUSH4");
        // This car is saved on the server through the API but never added to NewCarProfileManager.
        CarProfile other = API.get().saveCarProfile(map).execute().body().getCar();
        // OrdersListTest.request creates a request for that car, and its id is sent in the push.
        Request request = request(other, "parts", "фильтр");

        HashMap<String, String> data = new HashMap<>();
        data.put("type", "answer");
        data.put("message", "Магазин ответил на заявку");
        data.put("vin", "XV1AB23CD4E0PUSH4");
        data.put("request_id", String.valueOf(request.getId()));
        // shop_id 11 comes back as the "border" extra of the tap intent.
        data.put("shop_id", "11");
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").setData(data).build());
        TestServer.settle();

        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("Магазин ответил на заявку", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MenuScreen.class.getName(), open.getComponent().getClassName());
        assertEquals(4, open.getIntExtra("fragment", 0));
        assertEquals(11, open.getIntExtra("border", 0));
        assertEquals(other.getId(), ((CarProfile) open.getSerializableExtra("profile")).getId());
        assertEquals(request.getId(), ((Request) open.getSerializableExtra("order")).getId());
        // Only checked for presence; the answer object itself comes from the server.
        assertNotNull(open.getSerializableExtra("answer"));
        // tapped, it opens the hub on the answers to that request
        MenuScreen hub = Robolectric.buildActivity(MenuScreen.class, open).setup().get();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof AnswersOnRequest);
    }

    @Test
    public void nothingIsPostedInQuietHoursOrWithNotificationsOff() throws Exception {
        CarProfile car = login();
        // allowed only one minute, an hour from now: now is quiet
        Calendar c = Calendar.getInstance();
        // The current minute plus an hour, wrapped past midnight: at 23:30 that is (1410 + 60) %
        // 1440 = 30, i.e. 00:30.
        int later = (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + 60) % (24 * 60);
        SettingManager.set("start_time" + car.getId(), later);
        // Start equal to end allows that single minute only, so the current time falls outside it.
        SettingManager.set("end_time" + car.getId(), later);
        receiveBonusPush();
        assertEquals(0, posted().size());

        // the whole day allowed, but the switch is off
        SettingManager.set("start_time" + car.getId(), 0);
        SettingManager.set("end_time" + car.getId(), 24 * 60 - 1);
        // The time window now allows everything, so only the switch can stop the push.
        SettingManager.set("notify" + car.getId(), false);
        receiveBonusPush();
        assertEquals(0, posted().size());

        SettingManager.set("notify" + car.getId(), true);
        receiveBonusPush();
        // The same push goes through once the switch is back on. This shows the two earlier zeros
        // came from the settings, not from a push that failed.
        assertEquals(1, posted().size());
    }
}
