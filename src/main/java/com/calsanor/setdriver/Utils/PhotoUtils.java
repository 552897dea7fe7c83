package com.calsanor.setdriver.Utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calsanor.setdriver.permissions.PermissionProvider;

import java.io.File;

/**
 * Lets the user pick a photo from the gallery or take one with the camera, and turns the result
 * that comes back to the activity or fragment into the picture's Uri.
 */
public class PhotoUtils {

    /**
     * Opens the picker with the result going to the activity.
     */
    public static void choosePhoto(final Activity activity) {
        ask(activity, new Starter() {
            @Override
            public void start(Intent intent) {
                activity.startActivityForResult(intent, Constants.REQUEST_IMAGE_GALLERY);
            }
        });
    }

    /**
     * Opens the picker with the result going to the fragment's onActivityResult.
     */
    public static void choosePhoto(FragmentActivity activity, final Fragment fragment) {
        ask(activity, new Starter() {
            @Override
            public void start(Intent intent) {
                fragment.startActivityForResult(intent, Constants.REQUEST_IMAGE_GALLERY);
            }
        });
    }

    /**
     * The chosen picture, or null when the result is not a photo pick or it was cancelled. A
     * gallery pick carries its Uri in the data; a camera shot comes back without one and is the
     * file the camera was told to write.
     */
    public static Uri onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // Gallery and camera are offered in one chooser under one request code, so both results
        // arrive here.
        if (requestCode != Constants.REQUEST_IMAGE_GALLERY || resultCode != Activity.RESULT_OK)
            return null;
        if (data != null && data.getData() != null)
            return data.getData();
        // An empty path means no camera file was prepared, or this shot was already read.
        if (Constants.mCurrentPhotoPath.isEmpty())
            return null;
        Uri shot = Uri.parse(Constants.mCurrentPhotoPath);
        File file = new File(shot.getPath());
        // The path is cleared before returning, so a second call for the same result gives null.
        Constants.mCurrentPhotoPath = "";
        // A missing or empty file, as left when the camera wrote nothing, gives null.
        return file.length() > 0 ? shot : null;
    }

    private interface Starter {
        void start(Intent intent);
    }

    /**
     * The camera needs its permission; without it only the gallery is offered.
     */
    private static void ask(final Activity activity, final Starter starter) {
        PermissionProvider.checkOrRequest(activity, new PermissionProvider.PermissionRequest(
                new PermissionProvider.CheckPermissionStateListener() {
                    @Override
                    public void getPermissions() {
                        starter.start(makeIntent(activity, true));
                    }

                    @Override
                    public void notGetPermissions() {
                        starter.start(makeIntent(activity, false));
                    }
                }, new String[]{PermissionProvider.PHOTO}));
    }

    private static Intent makeIntent(Activity activity, boolean withCamera) {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType(Constants.PHOTO_TYPE);
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(gallery, null);
        // Reset on every open, so a path from an earlier shot never outlives this pick.
        Constants.mCurrentPhotoPath = "";
        if (withCamera) {
            try {
                File file = Constants.createImageFile();
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(activity, activity.getPackageName() + ".photos", file));
                // Lets the camera app write the shot through the content Uri.
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            } catch (Exception e) {
                // No place to write a shot: the gallery alone is offered.
                e.printStackTrace();
                Constants.mCurrentPhotoPath = "";
            }
        }
        return chooser;
    }
}
