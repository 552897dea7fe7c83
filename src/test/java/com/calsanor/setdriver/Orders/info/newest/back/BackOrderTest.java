/*
 * Drives the return of one item from an order that TestServer has marked as issued: the return
 * button on the order screen, the WhyBack reason dialog, the BackOrder form, then the order's line
 * and the hub's list of returns. The form first refuses a click on done with nothing chosen, then
 * accepts one chosen row and lands on OrdersList. Each click is followed by TestServer.settle()
 * before its result is checked, so every assertion sees the screen the click led to. The order
 * placed at the start supplies the UI id that the returns list must show.
 */
package com.calsanor.setdriver.Orders.info.newest.back;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.PlacedOrderItem;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Orders.OrdersList;
import com.calsanor.setdriver.Orders.info.newest.OrderInfo;
import com.calsanor.setdriver.Orders.info.newest.backlist.BackList;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.entry;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.openHub;
import static com.calsanor.setdriver.Orders.info.newest.OrderInfoTest.openOrder;
import static com.calsanor.setdriver.Orders.info.newest.OrderInfoTest.placeOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Returning an item of an issued order, and the list of returns in the hub. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BackOrderTest {

    @Test
    public void anIssuedOrdersItemIsReturnedAndListed() throws Exception {
        PlacedOrderItem order = placeOrder(1);
        // The order is issued before openOrder, so the order screen opens on an issued order whose
        // return button can be shown.
        TestServer.get().issueOrder(order.getId());
        MenuScreen hub = openOrder();
        View wantBack = hub.getVisibleFragment().getView().findViewById(R.id.wantBack);
        assertEquals(View.VISIBLE, wantBack.getVisibility());

        wantBack.performClick();
        TestServer.settle();
        // The reason dialog is found by type among the activity's fragments; if none is a WhyBack,
        // why stays null and the next line throws a NullPointerException.
        View why = null;
        for (Fragment f : hub.getSupportFragmentManager().getFragments())
            if (f instanceof WhyBack) why = f.getView();
        why.findViewById(R.id.notfit).performClick();
        why.findViewById(R.id.buttonNext).performClick();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof BackOrder);
        View form = hub.getVisibleFragment().getView();

        // nothing chosen: refused, the screen stays
        form.findViewById(R.id.done).performClick();
        TestServer.settle();
        assertEquals("Выберите товар(-ы) для возврата", ShadowToast.getTextOfLatestToast());
        assertTrue(hub.getVisibleFragment() instanceof BackOrder);

        ListView items = form.findViewById(R.id.list);
        // performItemClick needs a row view, so the adapter builds row 0 afresh; choosing it fills
        // costText with the ui_back_sum string for 13.3 BYN.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        assertEquals(hub.getString(R.string.ui_back_sum, "13.3", "BYN"), ((TextView) form.findViewById(R.id.costText)).getText().toString());
        form.findViewById(R.id.done).performClick();
        TestServer.settle();
        assertEquals("Ждем Вас", ShadowToast.getTextOfLatestToast());
        assertTrue(hub.getVisibleFragment() instanceof OrdersList);

        // the order's item now waits for its return, and the hub lists the return
        RecyclerView orders = hub.getVisibleFragment().getView().findViewById(R.id.list);
        // The first order row reopens the order, and its first line must now show the waitBack
        // mark for the returned item.
        orders.getChildAt(0).performClick();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof OrderInfo);
        ListView lines = hub.getVisibleFragment().getView().findViewById(R.id.list);
        assertEquals(View.VISIBLE, lines.getAdapter().getView(0, null, lines).findViewById(R.id.waitBack).getVisibility());

        // A fresh hub is opened so that the returns list is reached through its own menu entry
        // rather than from the order screen.
        hub = openHub();
        entry(hub, R.string.title_back_list).performClick();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof BackList);
        RecyclerView backs = hub.getVisibleFragment().getView().findViewById(R.id.list);
        assertEquals(1, backs.getAdapter().getItemCount());
        // The row text is built from order.getUiId(), tying the single listed return to the order
        // placed at the start.
        assertEquals("Возврат к заказу №" + order.getUiId(), ((TextView) backs.getChildAt(0).findViewById(R.id.orderInfo)).getText().toString());
    }
}
