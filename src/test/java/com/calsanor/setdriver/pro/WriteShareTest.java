/*
 * Puts a part into the basket for a new car, opens the basket from the hub, clicks the share menu
 * item, and checks the text that the WriteShare fragment prepares. It then checks the chooser
 * intent that the fragment's save button starts. The expected text is built from the car's mark,
 * the part group, the brand and the price.
 */
package com.calsanor.setdriver.pro;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingBasket;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingBasketTest;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.MenuScreen.MenuScreenTest;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The basket's share item lists the parts and prices, and hands the text to a chosen app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class WriteShareTest {

    @Test
    public void basketIsSharedAsText() throws Exception {
        CarProfile car = MenuScreenTest.login(MenuScreenTest.newCar());
        // The item goes in before the hub is opened, so the basket already holds it when it is
        // first shown.
        ShoppingBasketTest.put("GDB1550", "STOPLINE", 2);

        MenuScreen hub = MenuScreenTest.openHub();
        MenuScreenTest.entry(hub, R.string.title_basket).performClick();
        TestServer.settle();
        assertTrue(hub.getVisibleFragment() instanceof ShoppingBasket);
        // Share is an item on the activity's options menu, clicked through Robolectric's activity
        // shadow.
        shadowOf(hub).clickMenuItem(R.id.share);
        TestServer.settle();
        // WriteShare is found by type among the fragments and the last match is kept. If none is
        // found, share stays null and getView below throws.
        WriteShare share = null;
        for (Fragment f : hub.getSupportFragmentManager().getFragments())
            if (f instanceof WriteShare) share = (WriteShare) f;
        // A line with the car's mark, a blank line, the group heading, then a "brand - price"
        // line.
        String text = "Стоимость запчастей для " + car.getMark() + "\n\nТормозные колодки :\nSTOPLINE - 42 BYN";
        EditText edit = share.getView().findViewById(R.id.editText);
        assertEquals(text, edit.getText().toString());

        share.getView().findViewById(R.id.buttonSave).performClick();
        // Robolectric records the intent passed to startActivity without launching anything, and
        // this call returns it.
        Intent chooser = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
