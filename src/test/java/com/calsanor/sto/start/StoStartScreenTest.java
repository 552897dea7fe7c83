/*
 * Robolectric tests of this package's StartScreen, the start screen used in service-station style.
 * The first test covers choosing it over the usual picker and showing profile comments on rows.
 * The others cover two delete dialogs open at once and a comment dialog recreated by the system.
 * row finds a list row by its "name [vin]" text, and chooseDelete opens that row's delete dialog.
 * The tests share static state: SettingManager, the FirebaseRemoteConfig defaults and the
 * NewCarProfileManager instance. removeTestPartners resets the remote-config part after each test.
 */
package com.calsanor.sto.start;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Fragment.ChooseDelete;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.managers.FirebaseDataManager;
import com.calsanor.setdriver.managers.SettingManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static com.calsanor.setdriver.Activity.SplashScreenTest.launch;
import static com.calsanor.setdriver.Activity.CreateProfileTest.settle;
import static com.calsanor.setdriver.Activity.ProfileDeleteTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StoStartScreenTest {

    @After
    public void removeTestPartners() {
        // Empties the defaults and re-reads them, so the "partners" entry added by a test does not
        // carry into the next one.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.<String, Object>emptyMap());
        FirebaseDataManager.INSTANCE.init();
    }

    /**
     * Matches the exact text "name [vin]". For example, a car named "A" with VIN
     * "STOTEST0000000001" needs the text "A [STOTEST0000000001]". When no laid-out row matches, it
     * throws AssertionError.
     */
    private static View row(RecyclerView list, CarProfile car) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView vin = list.getChildAt(i).findViewById(R.id.textVin);
            if (vin.getText().toString().equals(car.getName() + " [" + car.getVin() + "]")) return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + car.getVin());
    }

    @Test
    public void aPartnerInStoStyleStartsOnTheStationsListWithComments() throws Exception {
        SettingManager.set("agreement_accepted", true);
        CarProfile commented = com.calsanor.setdriver.Activity.ProfileDeleteTest.stored("STOTEST0000000001");
        CarProfile plain = com.calsanor.setdriver.Activity.ProfileDeleteTest.stored("STOTEST0000000002");
        HashMap<String, String> comments = new HashMap<>();
        // Comments are keyed by the profile id written as a string.
        comments.put(String.valueOf(commented.getId()), "Колодки в пятницу");
        ProfileComments.INSTANCE.saveComments(comments);
        // The stored key is upper case while the partner entry added later has "test-partner". The
        // later assertion expects the two to match anyway.
        SettingManager.set("pro_app_key", "TEST-PARTNER");
        SettingManager.set("is_sto_style", true);

        // the key alone, with no such partner, gives the usual picker
        assertEquals(com.calsanor.setdriver.Activity.StartScreen.class.getName(), launch().getComponent().getClassName());

        // the test's own partner
        HashMap<String, Object> config = new HashMap<>();
        config.put("partners", "[{\"key\":\"test-partner\",\"name\":\"Тест\",\"mainDiscount\":5,\"brandDiscount\":3,"
                + "\"pro\":true,\"balance\":0,\"rate\":1}]");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        FirebaseDataManager.INSTANCE.init();
        Intent next = launch();
        assertEquals(StartScreen.class.getName(), next.getComponent().getClassName());

        StartScreen sto = Robolectric.buildActivity(StartScreen.class, next).setup().get();
        settle();
        RecyclerView list = sto.findViewById(R.id.list);
        TextView comment = row(list, commented).findViewById(R.id.textComment);
        assertEquals(View.VISIBLE, comment.getVisibility());
        assertEquals("Колодки в пятницу", comment.getText().toString());
        // The car with no saved comment keeps its comment view GONE.
        assertEquals(View.GONE, row(list, plain).findViewById(R.id.textComment).getVisibility());
    }

    /** Taps the row's delete and gives the dialog that opens. */
    private static ChooseDelete chooseDelete(StartScreen sto, View row) {
        row.findViewById(R.id.ll_delete).performClick();
        settle();
        List<Fragment> shown = sto.getSupportFragmentManager().getFragments();
        // Takes the last fragment the manager holds as the dialog just opened.
        return (ChooseDelete) shown.get(shown.size() - 1);
    }

    @Test
    public void aServerDeleteRemovesItsOwnProfileWhenTheListChangedMeanwhile() throws Exception {
        // Clears NewCarProfileManager's static instance field so this test does not begin with the
        // manager an earlier test left.
        ReflectionHelpers.setStaticField(NewCarProfileManager.class, "instance", null);
        SettingManager.set("agreement_accepted", true);
        CarProfile first = stored("STOTEST0000000003"), second = stored("STOTEST0000000004");
        // both were created a moment ago: full deletion is offered
        SettingManager.set("prefix" + first.getId(), System.currentTimeMillis());
        SettingManager.set("prefix" + second.getId(), System.currentTimeMillis());
        StartScreen sto = Robolectric.buildActivity(StartScreen.class).setup().get();
        settle();
        RecyclerView list = sto.findViewById(R.id.list);
        // Both dialogs are open before either one is saved, so the first dialog still refers to a
        // list that is about to change.
        ChooseDelete forFirst = chooseDelete(sto, row(list, first)), forSecond = chooseDelete(sto, row(list, second));

        // the second goes on the server too; while that is on its way the first is forgotten here
        ((RadioButton) forSecond.getView().findViewById(R.id.radioFullDelete)).performClick();
        forSecond.getView().findViewById(R.id.buttonSave).performClick();
        ((RadioButton) forFirst.getView().findViewById(R.id.radioBuy)).performClick();
        forFirst.getView().findViewById(R.id.buttonSave).performClick();
        settle();
        // Both profiles are gone from the local list. Only the second was deleted on the server,
        // so the first is still found there.
        assertEquals(0, NewCarProfileManager.getManager().getList().size());
        assertFalse(API.get().findCar(second.getVin()).execute().body().isFinded());
        assertTrue(API.get().findCar(first.getVin()).execute().body().isFinded());
    }

    @Test
    public void aCommentDialogRecreatedByTheSystemCloses() throws Exception {
        SettingManager.set("agreement_accepted", true);
        CarProfile car = stored("STOTEST0000000005");
        ActivityController<StartScreen> controller = Robolectric.buildActivity(StartScreen.class).setup();
        settle();
        // The ll_comment tap opens the comment dialog before the activity is recreated.
        row(controller.get().findViewById(R.id.list), car).findViewById(R.id.ll_comment).performClick();
        settle();
        controller.recreate();
        settle();
        // After recreation, no WriteComment fragment may remain.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments())
            assertFalse(f instanceof WriteComment);
    }
}
