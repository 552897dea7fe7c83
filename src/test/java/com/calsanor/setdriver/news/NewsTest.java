/*
 * Checks the news list reached from the hub menu: three items, newest first, each marked unread.
 * Opening one shows its details with a video view, and after back only that row loses its unread
 * mark. The seen ids are cleared first because they are held in a static that outlives a single
 * test.
 */
package com.calsanor.setdriver.news;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NewsTest {

    /**
     * Finds a row by its title text and fails the test with that title if no child matches. Only
     * rows the list has already laid out are searched.
     */
    static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            if (title.equals(t.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void hubShowsNewsAndOpeningOneMarksItRead() throws Exception {
        // Picasso takes its context from its provider, which a merged manifest would start
        Robolectric.setupContentProvider(PicassoProvider.class);
        MenuScreenTest.login(MenuScreenTest.seedCar());
        // Cleared so that every item starts unread, whatever earlier tests in the same process
        // opened.
        NewLogic.INSTANCE.getSeenIds().clear();
        MenuScreen hub = MenuScreenTest.openHub();
        MenuScreenTest.entry(hub, R.string.menu_news).performClick();
        TestServer.settle();

        assertTrue(hub.getVisibleFragment() instanceof News);
        assertEquals("Новости", hub.getTitle().toString());
        RecyclerView list = hub.findViewById(R.id.list);
        // The h2000dp qualifier gives a screen tall enough for all three rows to be laid out at
        // once, so getChildCount sees every item.
        assertEquals(3, list.getChildCount());
        // newest first, all unread
        View video = list.getChildAt(0);
        assertEquals("Как выбрать моторное масло", ((TextView) video.findViewById(R.id.title)).getText().toString());
        // newNew is the unread marker on a row.
        assertEquals(View.VISIBLE, video.findViewById(R.id.newNew).getVisibility());
        assertEquals(View.VISIBLE, row(list, "Доставка запчастей по Минску").findViewById(R.id.newNew).getVisibility());

        video.performClick();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof NewsDetails);
        assertEquals("Как выбрать моторное масло", hub.getTitle().toString());
        // This item carries a video, so the details screen shows the video view.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.youtubeVideo).getVisibility());

        hub.onBackPressed();
        TestServer.settle();
        // The list is looked up again after back, because the fragment brought back builds a new
        // view.
        list = hub.findViewById(R.id.list);
        // The opened item's marker is gone while the other row keeps its own, so marking read
        // works per item.
        assertEquals(View.GONE, row(list, "Как выбрать моторное масло").findViewById(R.id.newNew).getVisibility());
        assertEquals(View.VISIBLE, row(list, "Доставка запчастей по Минску").findViewById(R.id.newNew).getVisibility());
    }
}
