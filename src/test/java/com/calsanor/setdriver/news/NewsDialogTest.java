package com.calsanor.setdriver.news;

import android.view.View;
import android.widget.TextView;

import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.MenuScreen.MenuScreenTest;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The hub offers the first news not seen yet in a dialog, until the dialog is cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NewsDialogTest {

    /**
     * Returns null when no NewsDialog fragment is attached, which is how the last check sees that
     * none was offered.
     */
    static NewsDialog dialog(MenuScreen hub) {
        return (NewsDialog) hub.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NewsDialog).findFirst().orElse(null);
    }

    static String title(NewsDialog dialog) {
        return ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void hubOffersUnseenNewsUntilCancelled() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        MenuScreenTest.login(MenuScreenTest.seedCar());
        // as on a fresh install, no news seen (the seen ids live in a static)
        NewLogic.INSTANCE.getSeenIds().clear();
        MenuScreen hub = MenuScreenTest.openHub();
        NewsDialog dialog = dialog(hub);
        assertTrue(dialog.getDialog().isShowing());
        // The first unseen news offered is the same item the news list shows first.
        assertEquals("Как выбрать моторное масло", title(dialog));

        dialog.getDialog().findViewById(R.id.buttonMore).performClick();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof NewsDetails);
        assertEquals("Как выбрать моторное масло", hub.getTitle().toString());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.buttons).getVisibility());

        // the opened item is seen: the next start offers another, and cancel marks them all seen
        dialog = dialog(MenuScreenTest.openHub());
        assertNotEquals("Как выбрать моторное масло", title(dialog));
        // Cancel marks every news seen, so the next hub offers no dialog at all.
        dialog.getDialog().findViewById(R.id.buttonCancel).performClick();
        TestServer.settle();
        assertNull(dialog(MenuScreenTest.openHub()));
    }
}
