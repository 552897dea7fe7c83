/*
 * Checks the support chat against the thread the stub server stores. A message typed in the hub's
 * HelpChat is shown, clears the field and is stored, while an empty one only raises a toast. A
 * user with no car reaches the same chat through StartScreen and ChatActivity. thread() reads the
 * server's copy by the DataManager unic, and shown() scans the ListView rows that currently exist.
 * Counts taken before sending are compared afterwards, so messages left by other tests do not
 * affect the results.
 */
package com.calsanor.setdriver.about;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.calsanor.setdriver.Activity.ChatActivity;
import com.calsanor.setdriver.Activity.StartScreen;
import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.MenuScreen.MenuScreenTest;
import com.calsanor.setdriver.Models.Message;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The tall h2000dp screen lets the message list create rows for the messages that shown() looks
 * for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HelpChatTest {

    /** The support thread as the stand-in keeps it. */
    static List<Message> thread() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        // The thread is looked up by DataManager.getUnic(), the same key later passed to
        // supportReply.
        map.put("car_profile", DataManager.getUnic());
        return API.get().getSupportMessages(map).execute().body().getMessages();
    }

    static boolean shown(ListView list, String text) {
        // Only rows the ListView has created are children, so a message scrolled out of view
        // counts as not shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.textMessage);
            if (t != null && text.equals(t.getText().toString())) return true;
        }
        return false;
    }

    @Test
    public void sendsTypedMessageButNotAnEmptyOne() throws Exception {
        MenuScreenTest.login(MenuScreenTest.seedCar());
        MenuScreen hub = MenuScreenTest.openHub();
        MenuScreenTest.entry(hub, R.string.menu_support).performClick();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof HelpChat);
        int before = thread().size();

        EditText message = hub.findViewById(R.id.editText);
        message.setText("Где посмотреть мой заказ?");
        hub.findViewById(R.id.buttonSend).performClick();
        TestServer.settle();
        ListView list = hub.findViewById(R.id.list_message);
        assertTrue(shown(list, "Где посмотреть мой заказ?"));
        // The input is cleared after a successful send.
        assertEquals("", message.getText().toString());
        List<Message> stored = thread();
        assertEquals(before + 1, stored.size());
        assertEquals("Где посмотреть мой заказ?", stored.get(stored.size() - 1).getMessage());

        // The field is now empty, so Send shows a toast and the server thread keeps its size.
        hub.findViewById(R.id.buttonSend).performClick();
        TestServer.settle();
        assertEquals("Введите сообщение", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, thread().size());
    }

    @Test
    public void theProfilePickerOpensTheChatWithoutAHub() throws Exception {
        TestServer.get();
        // a user with no car yet
        ReflectionHelpers.setStaticField(NewCarProfileManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DataManager.class, "profile", null);
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.chat).getVisibility());
        start.findViewById(R.id.chat).performClick();
        // The ChatActivity start is recorded on the application. The same intent is used to build
        // the activity here and again below.
        Intent next = shadowOf(App.APP).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        TestServer.settle();
        assertTrue(chat.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HelpChat);
        int before = thread().size();

        // Two sends in a row, each one settled, must both reach the screen and the server.
        for (String text : new String[]{"Не могу найти свой автомобиль", "VIN не находится"}) {
            ((EditText) chat.findViewById(R.id.editText)).setText(text);
            chat.findViewById(R.id.buttonSend).performClick();
            TestServer.settle();
        }
        assertTrue(shown(chat.findViewById(R.id.list_message), "Не могу найти свой автомобиль"));
        assertTrue(shown(chat.findViewById(R.id.list_message), "VIN не находится"));
        assertEquals(before + 2, thread().size());

        // support answers; the chat opened again lists the answer
        TestServer.get().supportReply(DataManager.getUnic(), "Создайте профиль по марке и модели");
        chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        TestServer.settle();
        assertTrue(shown(chat.findViewById(R.id.list_message), "Создайте профиль по марке и модели"));
    }
}
