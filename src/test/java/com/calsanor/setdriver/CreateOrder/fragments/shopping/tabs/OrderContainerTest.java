/*
 * Tests the parts shop reached from the request type chooser, and holds helpers the other shop
 * tests import. openShop makes a new car current, builds the hub, goes through the type chooser to
 * the shop and dismisses the delivery notice. row finds a list row by the text of one of its
 * views. stoplinePads walks category, subcategory and brand. The tests add a part to the basket,
 * including while the hub's static screen is cleared, and check the basket's rows and totals.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.CreateOrder.TypeOfCreateOrder;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingBasket;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingManager;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.newCar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parts shop reached from the request type chooser: categories, brands, parts, basket. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OrderContainerTest {

    /** The row of the list whose view with this id shows the text. */
    public static View row(RecyclerView list, int id, String text) {
        // Only children the RecyclerView has laid out are checked, which is why the classes use a
        // tall h2000dp screen; the first row whose text matches in full wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null && text.contentEquals(t.getText())) return list.getChildAt(i);
        }
        // Fails with the missing text when no row matches.
        throw new AssertionError("no row " + text);
    }

    /** A new car of a +375 phone (code index 1, its own empty basket) in the hub's parts shop. */
    public static OrderContainer openShop() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        CarProfile car = newCar();
        // The car is stored with the profile manager and made current before the hub is built, so
        // the hub starts on that profile.
        NewCarProfileManager.getManager().addOrUpdate(car);
        DataManager.setProfile(car);
        MenuScreen hub = Robolectric.buildActivity(MenuScreen.class).setup().get();
        TestServer.settle();
        // The shop is reached as a user reaches it: first the type chooser, then its shop item.
        hub.activateFragment(new TypeOfCreateOrder());
        TestServer.settle();
        hub.getVisibleFragment().getView().findViewById(R.id.itemShop).performClick();
        TestServer.settle();
        // the delivery rules notice shows on the first visits; close it
        Dialog rules = ShadowDialog.getLatestDialog();
        // The notice is closed only when the latest dialog is an AlertDialog that is still
        // showing, so visits without it pass through.
        if (rules instanceof AlertDialog && rules.isShowing())
            ((AlertDialog) rules).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The cast fails if the shop did not become the visible fragment.
        return (OrderContainer) hub.getVisibleFragment();
    }

    /** Walks the catalogue list to STOPLINE's brake pads: brands of the category, then the parts of one brand. */
    static void stoplinePads(RecyclerView list) {
        // Each tap replaces the list's contents, so the same RecyclerView is searched at the next
        // level.
        row(list, R.id.text, "Тормозная система").performClick();
        TestServer.settle();
        row(list, R.id.text, "Тормозные колодки").performClick();
        TestServer.settle();
        row(list, R.id.name, "STOPLINE").performClick();
        TestServer.settle();
    }

    @Test
    public void aFirstPartAddedAsTheHubClosesIsStillAdded() throws Exception {
        OrderContainer shop = openShop();
        String added = shop.getString(R.string.toast_add_in_basket);
        RecyclerView list = shop.getView().findViewById(R.id.list);
        stoplinePads(list);
        // The static show flag is saved and forced to true so the add takes the first-addition
        // path; the finally block puts the saved value back for later tests.
        boolean first = ReflectionHelpers.getStaticField(ShoppingManager.class, "show");
        ReflectionHelpers.setStaticField(ShoppingManager.class, "show", true);
        try {
            row(list, R.id.id, "GDB1550").findViewById(R.id.add).performClick();
            // the hub is closed before the basket answers
            ReflectionHelpers.setStaticField(MenuScreen.class, "screen", null);
            TestServer.settle();
            assertEquals(added, ShadowToast.getTextOfLatestToast());
            assertEquals(1, ShoppingManager.getSize());
        } finally {
            ReflectionHelpers.setStaticField(ShoppingManager.class, "show", first);
        }
    }

    @Test
    public void partFromCategoryGoesToBasketWithItsTotal() throws Exception {
        OrderContainer shop = openShop();
        MenuScreen hub = (MenuScreen) shop.getActivity();
        assertEquals("Каталог", hub.getTitle().toString());
        RecyclerView list = shop.getView().findViewById(R.id.list);

        stoplinePads(list);
        assertEquals("STOPLINE", ((TextView) shop.getView().findViewById(R.id.titles)).getText().toString());
        // One plus brings the count to 2 before adding.
        row(list, R.id.id, "GDB1550").findViewById(R.id.plus).performClick();
        TestServer.settle();
        View part = row(list, R.id.id, "GDB1550");
        assertEquals("2", ((TextView) part.findViewById(R.id.count)).getText().toString());
        part.findViewById(R.id.add).performClick();
        TestServer.settle();
        part = row(list, R.id.id, "GDB1550");
        assertEquals("В наличии 3 шт.\nВ корзине 2 шт.",
                ((TextView) part.findViewById(R.id.countDelivery)).getText().toString());

        // the basket item of the menu opens the basket
        shadowOf(hub).clickMenuItem(R.id.basket);
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof ShoppingBasket);
        View basket = hub.getVisibleFragment().getView();
        RecyclerView items = basket.findViewById(R.id.list);
        assertEquals(1, items.getAdapter().getItemCount());
        View item = row(items, R.id.id, "GDB1550");
        assertEquals("STOPLINE", ((TextView) item.findViewById(R.id.brand)).getText().toString());
        assertEquals("2", ((TextView) item.findViewById(R.id.count)).getText().toString());
        // the totals under the list
        View totals = ((ViewGroup) basket).getChildAt(1);
        assertEquals("2 шт.", ((TextView) totals.findViewById(R.id.count)).getText().toString());
        assertEquals("84.0 BYN", ((TextView) totals.findViewById(R.id.price)).getText().toString());
        assertEquals("0.0 BYN", ((TextView) totals.findViewById(R.id.discount)).getText().toString());
        // Two pads at 84.0 give 42.0 each; with a 0.0 discount the result equals the price.
        assertEquals("84.0 BYN", ((TextView) totals.findViewById(R.id.resultPrice)).getText().toString());
    }
}
