/*
 * Follows a profile photo from pick to display. On the edit screen a gallery pick is saved, and a
 * toast announces the upload. The stored profile then gains an image URL on the server, and the
 * profile page shows the image through Picasso. Next the StartScreen picker is opened, the car's
 * picture is tapped, and the started intent is run as OneImage, which must show the full image.
 */
package com.calsanor.setdriver.MenuScreen;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Activity.OneImage;
import com.calsanor.setdriver.Activity.StartScreen;
import com.calsanor.setdriver.App;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.managers.SettingManager;
import com.calsanor.setdriver.profile.ProfileFragment;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.login;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.newCar;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.openHub;
import static com.calsanor.setdriver.Utils.PhotoUtilsTest.pickFromGallery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo picked on the profile page is uploaded (sendProfilePhoto), shown on the page and opened whole from the picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProfilePhotoTest {

    @Test
    public void aPickedPhotoIsUploadedAndShown() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        CarProfile car = login(newCar());
        MenuScreen hub = openHub();
        shadowOf(hub.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        hub.findViewById(R.id.editButton).performClick();
        TestServer.settle();
        hub.getVisibleFragment().getView().findViewById(R.id.imagePhoto).performClick();
        pickFromGallery(hub);
        hub.findViewById(R.id.buttonSave).performClick();
        TestServer.settle();

        assertEquals(App.APP.getString(R.string.toast_good_add_photo), ShadowToast.getTextOfLatestToast());
        assertTrue(hub.getVisibleFragment() instanceof ProfileFragment);
        CarProfile stored = NewCarProfileManager.getManager().getList()
                .get(NewCarProfileManager.getManager().getPosition(car.getId()));
        // The small image's URL must start with the server_url string resource, so the picture is
        // addressed on the same server the app talks to.
        String url = stored.getSmallImages().get(0).getUrl();
        assertTrue(url, url.startsWith(App.APP.getString(R.string.server_url)));
        // Picasso puts the downloaded picture into the page's photo
        ImageView photo = hub.getVisibleFragment().getView().findViewById(R.id.imagePhoto);
        // Picasso's drawable type is matched by its simple name, because that class is not public.
        assertEquals("PicassoDrawable", photo.getDrawable().getClass().getSimpleName());

        // on the profile picker a tap on the car's photo opens it whole, scaled to the screen
        SettingManager.set("auto_login_1", false);
        // With auto_login_1 set false, StartScreen is expected to show its list of profiles, which
        // the following lines use.
        StartScreen picker = Robolectric.buildActivity(StartScreen.class).setup().get();
        TestServer.settle();
        RecyclerView list = picker.findViewById(R.id.list);
        int position = NewCarProfileManager.getManager().getPosition(car.getId());
        // The manager's position for the car is used as the adapter position, so the picker's list
        // is taken to follow the manager's order.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageType).performClick();
        Intent whole = shadowOf(picker).getNextStartedActivity();
        // The tap passes the full-size image URL in the photo extra, not the small image's URL
        // checked earlier.
        assertEquals(stored.getImages().get(0).getUrl(), whole.getStringExtra("photo"));
        OneImage image = Robolectric.buildActivity(OneImage.class, whole).setup().get();
        TestServer.settle();
        Drawable shown = ((ImageView) image.findViewById(R.id.imageView2)).getDrawable();
        // The width is read from the bitmap itself, so the check covers the scaling OneImage
        // applies rather than the view's size.
        assertEquals(1920, ((BitmapDrawable) shown).getBitmap().getWidth());
    }
}
