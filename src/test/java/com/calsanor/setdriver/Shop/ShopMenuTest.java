/*
 * Tests two items of the shop screen's toolbar menu, reached through openShop, which creates a
 * request of a given type for a freshly logged-in car and opens the first answer to it from the
 * hub's orders. The bonus item opens a WritesScore dialog that refuses a receipt with no sum, then
 * one with no photo, and accepts it once a gallery photo is picked, after which the item is hidden
 * and the server reports 0 for getCanSendReceipt. The help item opens BonusWeb on the bonus page,
 * and back returns to the shop.
 */
package com.calsanor.setdriver.Shop;

import android.Manifest;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Activity.BonusWeb;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.bonuses.WritesScore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.entry;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.login;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.openHub;
import static com.calsanor.setdriver.Utils.PhotoUtilsTest.pickFromGallery;
import static com.calsanor.setdriver.Orders.OrdersListTest.request;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.newCar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop screen's menu: the receipt for a tow truck's answer, and the bonus programme's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ShopMenuTest {
    /**
     * Set by openShop and read after the receipt is sent, to ask the API for this request's
     * answers.
     */
    private Request request;

    /** A request of the type from a profile of its own, then from the hub: requests, the request, its first answer. */
    private MenuScreen openShop(String type) throws Exception {
        TestServer.get();
        request = request(login(newCar()), type, "помогите");
        MenuScreen hub = openHub();
        // From the orders entry the first row is clicked twice: the request in the orders list,
        // then its first answer, which must open ShopScreen.
        entry(hub, R.string.menu_orders).performClick();
        TestServer.settle();
        ((RecyclerView) hub.getVisibleFragment().getView().findViewById(R.id.list)).getChildAt(0).performClick();
        TestServer.settle();
        ((RecyclerView) hub.getVisibleFragment().getView().findViewById(R.id.list)).getChildAt(0).performClick();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof ShopScreen);
        return hub;
    }

    /**
     * Reads the toolbar menu item's visibility; findItem returns null for an id absent from the
     * menu, which would throw here.
     */
    private static boolean shown(MenuScreen hub, int item) {
        return ((Toolbar) hub.findViewById(R.id.toolbar)).getMenu().findItem(item).isVisible();
    }

    @Test
    public void towTruckReceiptRefusedWithoutSumThenSent() throws Exception {
        MenuScreen hub = openShop("evacuator");
        DataManager.saveCard("100002");
        assertTrue(shown(hub, R.id.bonus));
        shadowOf(hub).clickMenuItem(R.id.bonus);
        TestServer.settle();
        // The dialog is found by type among the hub's fragments; with none present, dialog stays
        // null and getView() throws.
        WritesScore dialog = null;
        for (Fragment f : hub.getSupportFragmentManager().getFragments())
            if (f instanceof WritesScore) dialog = (WritesScore) f;
        View receipt = dialog.getView();

        // With neither sum nor photo the sum toast appears, and with a sum but no photo the photo
        // toast does, so the sum is checked before the photo.
        receipt.findViewById(R.id.buttonSave).performClick();
        assertEquals("Неверная сумма чека", ShadowToast.getTextOfLatestToast());
        ((TextView) receipt.findViewById(R.id.editSum)).setText("40");
        receipt.findViewById(R.id.buttonSave).performClick();
        assertEquals(hub.getString(R.string.toast_add_score_photo), ShadowToast.getTextOfLatestToast());

        // the photo of the receipt, picked in the gallery
        shadowOf(hub.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        receipt.findViewById(R.id.imagePhoto).performClick();
        pickFromGallery(hub);
        receipt.findViewById(R.id.buttonSave).performClick();
        TestServer.settle();
        assertEquals(hub.getString(R.string.toast_add_receipt), ShadowToast.getTextOfLatestToast());
        assertFalse(shown(hub, R.id.bonus));
        // The answers are fetched from the API by request_id, so the final check rests on the
        // server's state rather than on the screen.
        HashMap<String, Object> map = new HashMap<>();
        map.put("request_id", request.getId());
        assertEquals(0, API.get().getAnswers(map).execute().body().getCanSendReceipt());
    }

    @Test
    public void bonusProgrammePageFromTheMenuAndBack() throws Exception {
        MenuScreen hub = openShop("parts");
        assertTrue(shown(hub, R.id.help));
        shadowOf(hub).clickMenuItem(R.id.help);
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof BonusWeb);
        // The WebView's last loaded URL is read through its Robolectric shadow and must equal the
        // bonus_web_url string.
        assertEquals(hub.getString(R.string.bonus_web_url),
                shadowOf((WebView) hub.getVisibleFragment().getView().findViewById(R.id.webView)).getLastLoadedUrl());
        hub.onBackPressed();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof ShopScreen);
    }
}
