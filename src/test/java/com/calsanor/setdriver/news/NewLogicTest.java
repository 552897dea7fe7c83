/*
 * Checks the counter badge on the hub's news entry. It starts at the number of news not yet opened
 * and drops by one after an item is opened and the user backs out to the hub.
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

/** The hub's news entry shows how many news are not opened yet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NewLogicTest {

    @Test
    public void newsEntryCountsTheNewsNotOpenedYet() throws Exception {
        // Robolectric does not start Picasso's provider on its own, so it is started here before
        // any news image is loaded.
        Robolectric.setupContentProvider(PicassoProvider.class);
        MenuScreenTest.login(MenuScreenTest.seedCar());
        // as on a fresh install, no news opened (the seen ids live in a static)
        NewLogic.INSTANCE.getSeenIds().clear();
        MenuScreen hub = MenuScreenTest.openHub();
        TextView badge = MenuScreenTest.entry(hub, R.string.menu_news).findViewById(R.id.titleAdd);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // With no ids seen, the badge counts all three seeded news items.
        assertEquals("3", badge.getText().toString());

        MenuScreenTest.entry(hub, R.string.menu_news).performClick();
        TestServer.settle();
        ((RecyclerView) hub.findViewById(R.id.list)).getChildAt(0).performClick();
        TestServer.settle();
        // Two backs are needed: the first goes from the details to the list, the second from the
        // list to the hub.
        hub.onBackPressed();
        TestServer.settle();
        hub.onBackPressed();
        TestServer.settle();
        // The entry is looked up again instead of reusing the earlier badge view: three items
        // minus the one opened gives "2".
        assertEquals("2", ((TextView) MenuScreenTest.entry(hub, R.string.menu_news).findViewById(R.id.titleAdd)).getText().toString());
    }
}
