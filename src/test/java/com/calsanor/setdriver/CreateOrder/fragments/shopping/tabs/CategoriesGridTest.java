/*
 * Walks the shop catalogue from brakes to brake discs and a brand's parts, which the list shows
 * under one header per axle. Along the way it checks that the reviews button opens ReviewWeb at
 * the general reviews page. It also checks that a part's hint icon opens DiscountDetails with the
 * price, the discounted price and the saving.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Activity.ReviewWeb;
import com.calsanor.setdriver.CreateOrder.dlg.DiscountDetails;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainerTest.openShop;
import static com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainerTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Brake discs come grouped by axle; a price's discount and the category's reviews open from the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CategoriesGridTest {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void groupedPartsDiscountAndReviews() throws Exception {
        OrderContainer shop = openShop();
        MenuScreen hub = (MenuScreen) shop.getActivity();
        // The shop's first child fragment is the list page that owns the reviews button and hosts
        // the discount dialog.
        Fragment grid = shop.getChildFragmentManager().getFragments().get(0);
        RecyclerView list = shop.getView().findViewById(R.id.list);
        row(list, R.id.text, "Тормозная система").performClick();
        TestServer.settle();
        row(list, R.id.text, "Тормозные диски").performClick();
        TestServer.settle();

        // the brands list offers the reviews once the category's own page is checked; that page
        // cannot be reached here, so the button opens the general reviews page
        View reviews = grid.getView().findViewById(R.id.buttonReview);
        // Settles repeatedly until the button is visible, at most 20 rounds, because it turns
        // visible only after more work has finished.
        for (int i = 0; i < 20 && reviews.getVisibility() != View.VISIBLE; i++) TestServer.settle();
        reviews.performClick();
        // The reviews open as a separate ReviewWeb activity, which is built from that intent so
        // its WebView's loaded page can be read.
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals(ReviewWeb.class.getName(), open.getComponent().getClassName());
        ReviewWeb web = Robolectric.buildActivity(ReviewWeb.class, open).setup().get();
        assertEquals("https://app.partsstore.example/reviews/",
                shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());

        // DISKOR's discs under a header per axle
        row(list, R.id.name, "DISKOR").performClick();
        TestServer.settle();
        // Four rows: the front axle header at 0, a disc at 1 and the rear axle header at 2.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Ось - передняя", text(list.getChildAt(0), R.id.name));
        assertEquals("09.9772.11", text(list.getChildAt(1), R.id.id));
        assertEquals("Ось - задняя", text(list.getChildAt(2), R.id.name));
        assertEquals("Предложений от поставщиков: 2", text(row(list, R.id.id, "08.9975.11"), R.id.countPrices));

        // The hint icon opens DiscountDetails as a child of the grid fragment; the loop keeps the
        // last one found.
        row(list, R.id.id, "09.9772.11").findViewById(R.id.hintIcon).performClick();
        TestServer.settle();
        DiscountDetails details = null;
        for (Fragment f : grid.getChildFragmentManager().getFragments())
            if (f instanceof DiscountDetails) details = (DiscountDetails) f;
        assertNotNull(details);
        assertEquals("70.0 BYN", text(details.getView(), R.id.price));
        assertEquals("66.5 BYN", text(details.getView(), R.id.priceDisc));
        // The saving is 70.0 − 66.5 = 3.5 BYN, that is 5% of the price.
        assertEquals("Ваша экономия 3.5 BYN", text(details.getView(), R.id.yourDiscount));
    }
}
