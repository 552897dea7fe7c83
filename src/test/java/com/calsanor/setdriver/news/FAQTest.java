/*
 * Drives the hub through Robolectric to check that the questions page opens in a web view from two
 * places, the hub's menu and the support chat, and that going back returns to whichever screen
 * opened it. After each click or back press the test calls TestServer.settle() before it looks at
 * what the hub shows.
 */
package com.calsanor.setdriver.news;

import android.view.View;
import android.webkit.WebView;

import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.MenuScreen.MenuScreenTest;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.about.HelpChat;
import com.calsanor.setdriver.profile.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The questions page, from the hub's menu and from the support chat, and back to each. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FAQTest {

    @Test
    public void questionsFromTheHubAndFromTheSupportChatLeadBackWhereOpened() throws Exception {
        MenuScreenTest.login(MenuScreenTest.seedCar());
        MenuScreen hub = MenuScreenTest.openHub();
        MenuScreenTest.entry(hub, R.string.title_faq).performClick();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof FAQ);
        assertEquals(hub.getString(R.string.title_faq), hub.getTitle().toString());
        WebView page = hub.findViewById(R.id.webView);
        // The address is read from Robolectric's shadow of the web view, which records the last
        // URL passed to it.
        assertEquals("https://app.driverhub.example/questions", shadowOf(page).getLastLoadedUrl());
        // Opened from the menu, the page hides its own back control, so the only way out is the
        // activity's back.
        assertEquals(View.GONE, hub.findViewById(R.id.back).getVisibility());
        hub.onBackPressed();
        TestServer.settle();
        // Back from a page that was opened in the menu lands on the profile screen, not on the
        // chat.
        assertTrue(hub.getVisibleFragment() instanceof ProfileFragment);

        // from the support chat the page has a way back to it, by its link and by back
        MenuScreenTest.entry(hub, R.string.menu_support).performClick();
        TestServer.settle();
        // buttonFAQ is the chat's link to the questions page; opened this way, the page shows its
        // back control.
        hub.findViewById(R.id.buttonFAQ).performClick();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof FAQ);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.back).getVisibility());
        hub.findViewById(R.id.back).performClick();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof HelpChat);
        // The second opening from the chat checks the system back path instead of the on-screen
        // control, and it must also end on HelpChat.
        hub.findViewById(R.id.buttonFAQ).performClick();
        TestServer.settle();
        hub.onBackPressed();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof HelpChat);
    }
}
