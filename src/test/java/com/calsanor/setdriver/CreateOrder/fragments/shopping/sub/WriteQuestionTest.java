/*
 * Asks a question from inside a catalogue category and checks what reaches support. An empty
 * question is refused with a toast. A filled one moves the hub to the support chat and leaves two
 * messages in the profile's thread: the question with a screenshot, then a second text with no
 * images. The form is looked up through the whole fragment tree, because it opens below the hub's
 * own fragments.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.sub;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainer;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Message;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.about.HelpChat;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import static com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainerTest.openShop;
import static com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainerTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A question about a catalogue category goes to support with a screenshot and where it was asked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class WriteQuestionTest {

    /**
     * Searches depth-first through fm and each fragment's child manager, returning the first
     * WriteQuestion that is added, or null when none is.
     */
    private static WriteQuestion shown(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof WriteQuestion && ((WriteQuestion) f).isAdded()) return (WriteQuestion) f;
            WriteQuestion in = shown(f.getChildFragmentManager());
            if (in != null) return in;
        }
        return null;
    }

    @Test
    public void questionInACategoryReachesSupportWithScreenshotAndOpensTheChat() throws Exception {
        // Registers Picasso's provider so Picasso has a context in this test.
        Robolectric.setupContentProvider(PicassoProvider.class);
        OrderContainer shop = openShop();
        MenuScreen hub = (MenuScreen) shop.getActivity();
        RecyclerView list = shop.getView().findViewById(R.id.list);
        row(list, R.id.text, "Тормозная система").performClick();
        TestServer.settle();
        // buttonAsk opens the question form somewhere in the fragment tree, hence the recursive
        // search.
        shop.getView().findViewById(R.id.buttonAsk).performClick();
        TestServer.settle();
        WriteQuestion ask = shown(hub.getSupportFragmentManager());

        // an empty question is not sent
        ask.getView().findViewById(R.id.buttonSave).performClick();
        TestServer.settle();
        // An empty question only shows this toast, and the form stays added.
        assertEquals("Напишите вопрос", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isAdded());

        ((EditText) ask.getView().findViewById(R.id.editText)).setText("Какие колодки подойдут?");
        ask.getView().findViewById(R.id.buttonSave).performClick();
        TestServer.settle();
        // Sending moves the hub to the support chat.
        assertTrue(hub.getVisibleFragment() instanceof HelpChat);

        HashMap<String, Object> map = new HashMap<>();
        map.put("car_profile", DataManager.getUnic());
        // The profile's support thread is read back through the API; exactly two messages are
        // expected.
        List<Message> thread = API.get().getSupportMessages(map).execute().body().getMessages();
        assertEquals(2, thread.size());
        // The first message puts the category name in quotes before the question and has the
        // screenshot attached.
        assertEquals("Вопрос по категории «Тормозная система». Какие колодки подойдут?", thread.get(0).getMessage());
        assertTrue(thread.get(0).hasImages());
        // then where in the catalogue it was asked: the list of the category 1
        assertEquals("[]{}#-&1&1", thread.get(1).getMessage());
        assertFalse(thread.get(1).hasImages());
    }
}
