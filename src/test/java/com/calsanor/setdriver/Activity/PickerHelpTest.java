/*
 * Drives StartScreen with no stored profiles to check two of its buttons. The help button must
 * start a chooser that wraps an ACTION_SEND e-mail to the support address with a fixed subject.
 * The create button must open CreateProfile, whose toolbar shows the profile title and sits above
 * the VIN form. Its navigation arrow must finish the screen and start StartScreen again. Started
 * activities are read back from the application's shadow and are not run.
 */
package com.calsanor.setdriver.Activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toolbar;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile picker's help e-mail, and the title bar (MToolbar) of the create screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class PickerHelpTest {

    @Before
    public void noProfiles() {
        // Runs before each test, so a profile manager built by an earlier test in the same JVM is
        // dropped and the picker starts empty.
        ReflectionHelpers.setStaticField(NewCarProfileManager.class, "instance", null);
    }

    @Test
    public void helpWritesAnEmailToSupport() {
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        Button help = start.findViewById(R.id.tutorial);
        assertEquals(start.getString(R.string.start_help), help.getText().toString());
        help.performClick();

        // Started intents are recorded on the application shadow, so the next one recorded is the
        // chooser.
        Intent chooser = shadowOf(App.APP).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent itself as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{start.getString(R.string.pref_email_support)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Обращение в тех. поддержку", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void createOpensUnderATitleBarWhoseArrowGoesBack() {
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        start.findViewById(R.id.buttonCreate).performClick();
        Intent next = shadowOf(App.APP).getNextStartedActivity();
        assertEquals(CreateProfile.class.getName(), next.getComponent().getClassName());
        // CreateProfile is built from the recorded intent, so it gets the same extras it would be
        // started with.
        CreateProfile create = Robolectric.buildActivity(CreateProfile.class, next).setup().get();

        Toolbar bar = create.findViewById(R.id.toolbar);
        assertEquals(create.getString(R.string.title_profile), bar.getTitle().toString());
        ViewGroup column = (ViewGroup) bar.getParent();
        // The toolbar must be the first child of its parent, and the view holding getByVin must
        // come right after it.
        assertTrue(column.getChildAt(0) == bar && column.getChildAt(1).findViewById(R.id.getByVin) != null);
        View arrow = null;
        // The arrow has no id to look up, so it is found as the toolbar's ImageButton child; if
        // there is none, arrow stays null and the click below throws.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton) arrow = bar.getChildAt(i);
        arrow.performClick();
        assertTrue(create.isFinishing());
        // Going back starts StartScreen anew as well as finishing CreateProfile.
        assertEquals(StartScreen.class.getName(), shadowOf(App.APP).getNextStartedActivity().getComponent().getClassName());
    }
}
