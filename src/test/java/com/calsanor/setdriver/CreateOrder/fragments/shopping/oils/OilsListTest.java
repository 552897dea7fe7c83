/*
 * Checks the motor oils list of the parts shop in two ways. The first test opens it from the
 * shop's category list and narrows it with the viscosity facet, whose chooser opens as a dialog in
 * the list's child fragments. The second shows that same chooser in a bare activity, recreates the
 * activity and expects no fragment to come back.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.oils;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainer;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.Utils.ui.facets.FacetsChooseInList;
import com.calsanor.setdriver.Utils.ui.facets.FacetsItem;
import com.calsanor.setdriver.Utils.ui.facets.FacetsSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainerTest.openShop;
import static com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainerTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The motor oils list of the parts shop, narrowed by a facet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OilsListTest {

    /**
     * Collects the article texts of the laid-out rows in screen order; rows that are not laid out
     * are left out.
     */
    private static List<String> articles(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            ids.add(((TextView) list.getChildAt(i).findViewById(R.id.id)).getText().toString());
        return ids;
    }

    @Test
    public void viscosityFacetNarrowsTheOils() throws Exception {
        OrderContainer shop = openShop();
        MenuScreen hub = (MenuScreen) shop.getActivity();
        // the shop's own entry for the oils
        row(shop.getView().findViewById(R.id.list), R.id.text, "Моторные масла").performClick();
        TestServer.settle();
        OilsList oils = (OilsList) hub.getVisibleFragment();
        assertEquals("Моторные масла", hub.getTitle().toString());
        RecyclerView list = oils.getView().findViewById(R.id.list);
        // Four oils are listed before any facet is applied.
        assertEquals(4, list.getAdapter().getItemCount());

        // the viscosity facet offers the viscosities with their counts; 10W-40 keeps two oils
        oils.getView().findViewById(R.id.facetViscosity).findViewById(R.id.root).performClick();
        TestServer.settle();
        List<Fragment> shown = oils.getChildFragmentManager().getFragments();
        // The newest child fragment is taken as the chooser just shown, which relies on it being
        // added last.
        DialogFragment choose = (DialogFragment) shown.get(shown.size() - 1);
        RecyclerView facets = choose.getView().findViewById(R.id.list);
        // Three viscosities are offered, each row showing its name in text1 and its count of oils
        // in text2.
        assertEquals(3, facets.getAdapter().getItemCount());
        View w1040 = row(facets, R.id.text1, "10W-40");
        assertEquals("2 поз.", ((TextView) w1040.findViewById(R.id.text2)).getText().toString());
        w1040.performClick();
        TestServer.settle();

        // Choosing 10W-40 reloads the list to its two oils, puts the value in the facet's title
        // and keeps the empty view hidden.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(articles(list).contains("550053736"));
        assertTrue(articles(list).contains("15F0A4"));
        TextView viscosity = oils.getView().findViewById(R.id.facetViscosity).findViewById(R.id.title);
        assertEquals("10W-40", viscosity.getText().toString());
        assertEquals(View.GONE, oils.getView().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void facetChoiceOpenWhenTheScreenTurnsCloses() {
        // A bare FragmentActivity is enough, since the chooser only needs a fragment manager to
        // show in.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FacetsItem w1040 = new FacetsItem();
        w1040.title = "10W-40";
        // The listener ignores choices; only what survives the recreate is checked.
        new FacetsChooseInList().setListener(new FacetsSpinner.OnItemChoose() {
            @Override public void chooseItem(FacetsItem item, boolean user) {}
        }, new ArrayList<>(Arrays.asList(w1040)), "Вязкость", false).show(screen.get().getSupportFragmentManager());
        TestServer.settle();
        // recreate runs the destroy and create cycle of a configuration change.
        screen.recreate();
        TestServer.settle();
        // No fragment is restored, so the chooser does not reappear after the screen turns.
        assertTrue(screen.get().getSupportFragmentManager().getFragments().isEmpty());
    }
}
