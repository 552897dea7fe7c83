/*
 * Tests CreateProfile, which builds a new car profile either from a VIN that the test server
 * decodes or from type, brand, model and modification picked by hand. Each path ends in
 * saveAndOpenHub, which fills country and phone, saves, and checks that the hub opens with the new
 * car stored and current. Other tests cover refused input, a VIN that matches two cars, a picker
 * dialog open during a screen rotation, and a camera permission denied right after the
 * explanation. The static helpers settle, pick and chosen are also used by other test classes.
 */
package com.calsanor.setdriver.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Fragment.ChooseInList;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.Utils.ui.MSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static com.calsanor.setdriver.Utils.PhotoUtilsTest.pickFromGallery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CreateProfileTest {

    /**
     * Drains the test server, advances the main looper by 100 ms for posted work, then drains the
     * server again for any calls that work started.
     */
    public static void settle() {
        TestServer.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestServer.settle();
    }

    /** Opens the picker of this spinner and taps the entry with this text. */
    static void pick(FragmentActivity screen, int spinner, String item) {
        // Looks the spinner up by id in the screen, then delegates.
        pick(screen, (MSpinner) screen.findViewById(spinner), item);
    }

    public static void pick(FragmentActivity screen, MSpinner spinner, String item) {
        // Tapping the spinner's root opens a ChooseInList dialog fragment.
        spinner.findViewById(R.id.root).performClick();
        settle();
        ChooseInList dialog = null;
        // If several ChooseInList fragments are attached, the last one found is used; if there is
        // none, the next line fails with a NullPointerException.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof ChooseInList) dialog = (ChooseInList) f;
        RecyclerView list = dialog.getView().findViewById(R.id.list);
        // Only laid-out rows are searched; an entry not found there ends in the AssertionError
        // below.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.text1);
            if (item.equals(t.getText().toString())) {
                t.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no entry " + item);
    }

    static String chosen(FragmentActivity screen, int spinner) {
        MSpinner s = screen.findViewById(spinner);
        // Returns the text at the spinner's selected position.
        return s.getItem(s.getSelectedItemPosition());
    }

    private static CarProfile saveAndOpenHub(CreateProfile create) {
        // Country and a nine-digit local number are filled here; the VIN test expects the phone
        // stored as +375291234567.
        pick(create, R.id.spinnerCity, "Беларусь");
        ((EditText) create.findViewById(R.id.editPhone)).setText("291234567");
        create.findViewById(R.id.buttonSave).performClick();
        settle();
        Intent next = shadowOf(App.APP).getNextStartedActivity();
        assertEquals(MenuScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(create.isFinishing());
        CarProfile car = DataManager.getProfile();
        // getPosition gives a non-negative index only when the manager holds a profile with this
        // id.
        assertTrue(NewCarProfileManager.getManager().getPosition(car.getId()) >= 0);
        MenuScreen hub = Robolectric.buildActivity(MenuScreen.class, next).setup().get();
        settle();
        assertEquals(car.getName(), ((TextView) hub.findViewById(R.id.name)).getText().toString());
        return car;
    }

    @Test
    public void aVinIsDecodedSavedAndTheHubOpensWithTheNewProfile() {
        TestServer.get();
        CreateProfile create = Robolectric.buildActivity(CreateProfile.class).setup().get();
        EditText vin = create.findViewById(R.id.editVin);
        // an empty or short VIN is refused before anything is asked
        for (String bad : new String[]{"", "XV1AB2"}) {
            vin.setText(bad);
            create.findViewById(R.id.getByVin).performClick();
            settle();
            assertEquals(create.getString(R.string.toast_choose_vin), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, create.findViewById(R.id.step2).getVisibility());
        }

        vin.setText("XV1AB23CD8E000002");
        create.findViewById(R.id.getByVin).performClick();
        settle();
        // A decoded VIN shows step two with type, brand, model and year already chosen.
        assertEquals(View.VISIBLE, create.findViewById(R.id.step2).getVisibility());
        assertEquals("Легковой", chosen(create, R.id.spinnerType));
        assertEquals("Velta", chosen(create, R.id.spinnerMark));
        assertEquals("Breeze", chosen(create, R.id.spinnerModel));
        assertEquals("2008", chosen(create, R.id.spinnerYear));

        CarProfile car = saveAndOpenHub(create);
        assertEquals("XV1AB23CD8E000002", car.getVin());
        assertEquals("Breeze", car.getModel());
        assertEquals(2008, car.getYear());
        assertEquals("+375291234567", car.getPhone());
    }

    @Test
    public void aVinOfSeveralCarsAsksWhichOne() {
        TestServer.get();
        CreateProfile create = Robolectric.buildActivity(CreateProfile.class).setup().get();
        ((EditText) create.findViewById(R.id.editVin)).setText("KZ2EF45GH3J000003");
        create.findViewById(R.id.getByVin).performClick();
        settle();
        ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(create.getString(R.string.title_choose_your_car), choice.getTitle().toString());
        // The server reports two cars for this VIN, so a two-item list is shown; item 1 is the
        // Taiga.
        assertEquals(2, choice.getItems().length);
        assertTrue(choice.getItems()[1].toString().contains("Taiga"));
        choice.clickOnItem(1);
        settle();
        assertEquals("Kazumi", chosen(create, R.id.spinnerMark));
        assertEquals("Taiga", chosen(create, R.id.spinnerModel));
        // Choosing a match fills the modification as well.
        assertEquals("2.5 (181 л.с.)", chosen(create, R.id.spinnerModification));
        assertEquals("2012", chosen(create, R.id.spinnerYear));

        CarProfile car = saveAndOpenHub(create);
        assertEquals("KZ2EF45GH3J000003", car.getVin());
        assertEquals("Taiga", car.getModel());
    }

    @Test
    public void aCarIsBuiltFromTypeBrandModelAndModification() throws Exception {
        TestServer.get();
        // a fresh install: no car stored and none current
        ReflectionHelpers.setStaticField(NewCarProfileManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DataManager.class, "profile", null);
        CreateProfile create = Robolectric.buildActivity(CreateProfile.class).setup().get();
        // getByVinUnknown shows step two at once, without any server round trip.
        create.findViewById(R.id.getByVinUnknown).performClick();
        assertEquals(View.VISIBLE, create.findViewById(R.id.step2).getVisibility());
        pick(create, R.id.spinnerYear, "2012");
        // no brand chosen yet: refused
        create.findViewById(R.id.buttonSave).performClick();
        settle();
        assertEquals(create.getString(R.string.toast_choose_mark), ShadowToast.getTextOfLatestToast());
        // No activity was started, so the refusal comes before any save.
        assertTrue(shadowOf(App.APP).getNextStartedActivity() == null);

        pick(create, R.id.spinnerType, "Легковой");
        pick(create, R.id.spinnerMark, "Kazumi");
        pick(create, R.id.spinnerModel, "Taiga");
        pick(create, R.id.spinnerModification, "2.5 (181 л.с.)");
        // with a photo from the gallery, uploaded once the car is saved
        shadowOf(create.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        create.findViewById(R.id.imagePhoto).performClick();
        // pickFromGallery returns a gallery image to the screen; the image is uploaded only after
        // the save.
        pickFromGallery(create);
        // an engine size written with a comma is refused, and nothing is saved
        pick(create, R.id.spinnerCity, "Беларусь");
        ((EditText) create.findViewById(R.id.editPhone)).setText("291234567");
        ((EditText) create.findViewById(R.id.editEngine)).setText("2,5");
        create.findViewById(R.id.buttonSave).performClick();
        settle();
        // The generic check-the-fields toast; the screen stays open.
        assertEquals("Проверьте значения в полях", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        ((EditText) create.findViewById(R.id.editEngine)).setText("2.5");

        CarProfile car = saveAndOpenHub(create);
        // An engine size typed as 2.5 is stored as 250, that is, 100 times the typed value.
        assertEquals(250, (int) car.getEngineSize());
        // The latest toast after saving is the photo-upload success, so the upload completes
        // within saveAndOpenHub's settle.
        assertEquals(create.getString(R.string.toast_good_add_photo), ShadowToast.getTextOfLatestToast());
        // The single gallery pick gives one small image.
        assertEquals(1, car.getSmallImages().size());
        assertEquals("Kazumi", car.getMark());
        assertEquals("Taiga", car.getModel());
        assertEquals(2012, car.getYear());
        assertEquals("2.5 (181 л.с.)", car.mod.title);
    }

    @Test
    public void aPickerOpenWhenTheScreenTurnsClosesAndOpensAgain() {
        TestServer.get();
        ActivityController<CreateProfile> screen = Robolectric.buildActivity(CreateProfile.class).setup();
        screen.get().findViewById(R.id.getByVinUnknown).performClick();
        // Opens the year picker, then recreates the activity while the picker is showing.
        screen.get().findViewById(R.id.spinnerYear).findViewById(R.id.root).performClick();
        settle();
        screen.recreate();
        settle();
        CreateProfile create = screen.get();
        // After recreation no ChooseInList fragment is attached, so the picker is not restored on
        // the new instance.
        for (Fragment f : create.getSupportFragmentManager().getFragments())
            assertFalse(f instanceof ChooseInList);
        // The test taps getByVinUnknown again on the new instance; the year picker then opens and
        // selects normally.
        create.findViewById(R.id.getByVinUnknown).performClick();
        pick(create, R.id.spinnerYear, "2012");
        assertEquals("2012", chosen(create, R.id.spinnerYear));
    }

    @Test
    public void aCameraRefusedAtOnceAfterAllowSendsToTheAppSettings() throws Exception {
        TestServer.get();
        CreateProfile create = Robolectric.buildActivity(CreateProfile.class).setup().get();
        create.findViewById(R.id.getByVinUnknown).performClick();
        create.findViewById(R.id.imagePhoto).performClick();
        // the user reads the explanation a while before pressing Allow, and the system refuses at once
        Thread.sleep(400);
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(create).getLastRequestedPermission();
        // A denial delivered for the recorded request code makes the screen open its
        // application-details settings page.
        create.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(create).getNextStartedActivity().getAction());
    }
}
