/*
 * Drives the article search tab of the parts shop against TestServer: it opens the shop with
 * OrderContainerTest.openShop, switches to the article tab, searches, opens a found article, then
 * goes back and searches again. Every click that reaches the server is followed by
 * TestServer.settle() before the views are read. The tall h2000dp screen lets the result list lay
 * out every row, which getChildAt and row rely on.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainerTest.openShop;
import static com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainerTest.row;
import static org.junit.Assert.assertEquals;

/** The search by article tab of the parts shop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SearchByArticleTest {

    @Test
    public void findsArticleWithAnaloguesAndNothingForUnknown() throws Exception {
        OrderContainer shop = openShop();
        shop.getView().findViewById(R.id.tabArticle).performClick();
        TestServer.settle();
        // After the tab click the article tab is the second child fragment of the shop, so index 1
        // depends on the order in which the shop adds its tab fragments.
        View tab = shop.getChildFragmentManager().getFragments().get(1).getView();
        EditText edit = tab.findViewById(R.id.searchEdit);
        RecyclerView list = tab.findViewById(R.id.list);
        TextView empty = tab.findViewById(R.id.empty);

        edit.setText("gdb");
        tab.findViewById(R.id.searchButton).performClick();
        TestServer.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("STOPLINE", ((TextView) row(list, R.id.name, "GDB1550").findViewById(R.id.price)).getText().toString());
        assertEquals(View.GONE, empty.getVisibility());

        // the article first, its analogue after it
        row(list, R.id.name, "GDB1550").performClick();
        TestServer.settle();
        // Opening the article rebuilds the same list with four rows, checked below by position: a
        // header, the article, a second header and the analogue.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Искомый артикул", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("GDB1550", ((TextView) list.getChildAt(1).findViewById(R.id.id)).getText().toString());
        assertEquals("Аналоги", ((TextView) list.getChildAt(2).findViewById(R.id.name)).getText().toString());
        assertEquals("0986494000", ((TextView) list.getChildAt(3).findViewById(R.id.id)).getText().toString());

        // back to the search; an unknown article finds nothing
        shop.onBackPressed();
        // The same EditText and list references are reused after going back, so the search must
        // return to this tab's own views rather than to new ones.
        edit.setText("ZZZ999");
        tab.findViewById(R.id.searchButton).performClick();
        TestServer.settle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("По артикулу ZZZ999 ничего не найдено", empty.getText().toString());
    }
}
