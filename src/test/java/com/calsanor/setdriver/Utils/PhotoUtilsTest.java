/*
 * Checks PhotoUtils' photo picking against the activity starts Robolectric records. choosePhoto
 * must start one chooser whose main intent browses content and whose extra intents include a
 * camera capture with an output Uri. onActivityResult must turn each kind of result into the
 * picture's Uri, or into null. pickFromGallery is shared with other tests and answers a started
 * picker with a real JPEG file. A second test shows the LoadPhoto choice dialog and checks that it
 * is gone once the activity is recreated.
 */
package com.calsanor.setdriver.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.calsanor.setdriver.Fragment.LoadPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking a photo: the picker offers gallery and camera, and the result gives the picture's Uri. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUtilsTest {

    /** Answers the photo picker that the activity started last with a new picture from the gallery. */
    public static void pickFromGallery(Activity activity) throws IOException {
        // The file is written as a genuine 320×240 JPEG, so whatever reads the returned Uri finds
        // a decodable image rather than an empty file.
        File picture = File.createTempFile("picked", ".jpg", activity.getCacheDir());
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // getNextStartedActivityForResult consumes the next pending start-for-result, and this
        // replies to it with RESULT_OK and the file's Uri. If nothing was started it returns null,
        // and reading .intent throws.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void galleryPickCameraShotAndCancelGiveThePicture() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Camera permission is granted before the picker is built; the assertions below expect the
        // camera intent at index 0 of the initial intents.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        PhotoUtils.choosePhoto(activity);
        // The chooser is started with REQUEST_IMAGE_GALLERY, the same code under which both a
        // gallery pick and a camera shot come back.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Constants.REQUEST_IMAGE_GALLERY, started.requestCode);
        // The chooser's wrapped intent (EXTRA_INTENT) is the gallery browse, and the alternatives,
        // the camera among them, travel in EXTRA_INITIAL_INTENTS.
        Intent gallery = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Intent camera = (Intent) started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT must be set because the camera writes its shot there and returns no data;
        // the path kept in Constants.mCurrentPhotoPath is what the result step falls back to.
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // The camera wrote its shot and returned no data: the result is that file.
        File shot = new File(Uri.parse(Constants.mCurrentPhotoPath).getPath());
        // A few bytes make the file exist with content. onActivityResult is then called with OK
        // and null data, the way a camera answers.
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{1, 2, 3});
        }
        Uri result = PhotoUtils.onActivityResult(Constants.REQUEST_IMAGE_GALLERY, Activity.RESULT_OK, null, activity);
        assertEquals(shot.getAbsolutePath(), result.getPath());

        // When data is present, its Uri wins and comes back unchanged.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        assertEquals(picked, PhotoUtils.onActivityResult(Constants.REQUEST_IMAGE_GALLERY, Activity.RESULT_OK, new Intent().setData(picked), activity));
        // A cancelled result and an unrelated request code both give null, even when the data
        // carries a Uri.
        assertNull(PhotoUtils.onActivityResult(Constants.REQUEST_IMAGE_GALLERY, Activity.RESULT_CANCELED, new Intent().setData(picked), activity));
        assertNull(PhotoUtils.onActivityResult(Constants.REQ_CODE_SPEECH_INPUT, Activity.RESULT_OK, new Intent().setData(picked), activity));
        // The delete cleans up and also asserts that the file was still there after the result was
        // read.
        assertTrue(shot.delete());
    }

    @Test
    public void photoOrGalleryChoiceOpenWhenTheScreenTurnsCloses() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new LoadPhoto().setListener(new LoadPhoto.ChoosePhotoListener() {
            @Override public void choosePhoto() {}
            @Override public void chooseGallery() {}
        }).show(screen.get().getSupportFragmentManager());
        // idle() runs the pending transaction from show(), so the dialog is really attached before
        // the recreate.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys and rebuilds the activity, and fragments are normally restored. An
        // empty manager afterwards therefore shows that the dialog removed itself.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().getSupportFragmentManager().getFragments().isEmpty());
    }
}
