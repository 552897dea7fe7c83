/*
 * Follows the basket reminder from its scheduling to the notification it posts. A car is saved
 * through the API with a car id and year, made the current profile, and given one basket item;
 * PushBasket.INSTANCE.checkBasket must then schedule an alarm about a week ahead. The alarm's
 * saved intent is handed straight to AlarmReceiver, whose notification must name the car, open
 * MenuScreen with fragment 6 and the car's profile, and leave a further alarm scheduled.
 */
package com.calsanor.setdriver.PushBasket;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingBasketTest;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void aFilledBasketSetsTheReminderThatOpensTheHubOnTheBasket() throws Exception {
        TestServer.get();
        HashMap<String, Object> map = new HashMap<>();
        map.put("car_id", 101);
        map.put("car_year", 2014);
        CarProfile car = API.get().saveCarProfile(map).execute().body().getCar();
        NewCarProfileManager.getManager().addOrUpdate(car);
        DataManager.setProfile(car);
        // The basket is filled only after the profile is set, since the notification text is
        // expected to name this car.
        ShoppingBasketTest.put("0986494000", "FORTIS", 1);

        // as at the app's start: the basket is not empty, so a reminder is set a week ahead
        long before = System.currentTimeMillis();
        PushBasket.INSTANCE.checkBasket(App.APP);
        TestServer.settle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) App.APP.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        long in = alarm.getTriggerAtMs() - before;
        assertTrue(in > TimeUnit.DAYS.toMillis(7) - TimeUnit.MINUTES.toMillis(1) && in <= TimeUnit.DAYS.toMillis(7) + TimeUnit.MINUTES.toMillis(1));

        // the alarm goes off
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new AlarmReceiver().onReceive(App.APP, fired);
        TestServer.settle();

        List<Notification> posted = shadowOf((NotificationManager) App.APP.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("В корзине для " + car.getMark() + " " + car.getName() + " остались товары",
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MenuScreen.class.getName(), open.getComponent().getClassName());
        // getIntExtra falls back to 0 when the extra is missing, so an absent extra fails this
        // check.
        assertEquals(6, open.getIntExtra("fragment", 0));
        assertEquals(car.getId(), ((CarProfile) open.getSerializableExtra("profile")).getId());
        // and the next reminder is set again
        assertNotNull(alarms.getNextScheduledAlarm());
    }
}
