/*
 * Sends a wheel purchase request from the full form, without photos. It then checks the toast, the
 * request's status dialog, and the dialog asking how fast an answer is wanted. The sent request is
 * read back from the API by car profile, so the status message can be matched against its id and
 * answer count. Choosing the second duration is checked through what the server stored for that
 * request.
 */
package com.calsanor.setdriver.info;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.calsanor.setdriver.CreateOrder.CreateOrderFull;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;

import static com.calsanor.setdriver.CreateOrder.CreateOrderFullTest.openForm;
import static com.calsanor.setdriver.CreateOrder.fragments.CreateBuyWheelOrderTest.chooseMinsk;
import static com.calsanor.setdriver.CreateOrder.fragments.CreateBuyWheelOrderTest.pick;
import static com.calsanor.setdriver.CreateOrder.fragments.CreateBuyWheelOrderTest.stored;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.login;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.openHub;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.seedCar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After a request without photos is sent, the stand-in's status message and the "how fast" choice are shown; a choice updates the request. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NotifyUtilityTest {

    @Test
    public void aSentRequestShowsItsStatusAndTakesTheChosenDuration() throws Exception {
        CarProfile car = login(seedCar());
        MenuScreen hub = openHub();
        CreateOrderFull full = openForm(hub, CreateOrderFull.TYPE_BUY_WHEEL);
        View form = full.getView();
        pick(full, form, R.id.spinnerClass, "Как с завода");
        chooseMinsk(hub, form);
        form.findViewById(R.id.buttonSave).performClick();
        TestServer.settle();

        // The toast depends on the hour of sending: hours 8 to 19 inclusive give the normal text,
        // so 19:59 still does, while 20:00 or 7:59 give the late-hour text.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertTrue(ShadowToast.showedToast(hub.getString(hour >= 8 && hour <= 19 ? R.string.toast_good_create_order : R.string.toast_good_create_order_bad_time)));
        HashMap<String, Object> mine = new HashMap<>();
        mine.put("car_profile", car.getId());
        Request sent = API.get().getOrders(mine).execute().body().getRequests().get(0);
        AlertDialog status = null, fast = null;
        // Each open AlertDialog is sorted by title: the one titled with the how-fast question is
        // the duration choice, and any other is taken as the status dialog.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing()) {
                if (hub.getString(R.string.title_how_fast).contentEquals(shadowOf((AlertDialog) d).getTitle())) fast = (AlertDialog) d;
                else status = (AlertDialog) d;
            }
        String message = shadowOf(status).getMessage().toString();
        // The message is checked only up to the best price, whose value is not asserted.
        assertTrue(message, message.startsWith("По заявке №" + sent.getId() + " ответов: " + sent.getAnswersCount() + ", лучшая цена "));

        CharSequence[] offered = shadowOf(fast).getItems();
        // Item 1 is "Сегодня"; tapping it stores the duration "today" for the request.
        assertEquals("Сегодня", offered[1].toString());
        shadowOf(fast).clickOnItem(1);
        TestServer.settle();
        assertEquals("today", stored(sent.getId()).get("duration").getAsString());
    }
}
